/*
 * Supplies the support-log builder for the host layer. It fills system info from the default
 * provider, with the OS type and the "In-App Remote" app type overridden, and pairs the resulting
 * parameter with a standard support-log callback.
 */
package jp.co.telvezo.optimalremote;

import android.content.Context;

import jp.co.telvezo.orb.host.DefaultHostSupportLogSysInfo;
import jp.co.telvezo.orcp1.host.SupportLog;
import jp.co.telvezo.orcp1.host.SupportLogCallback;

class ORIASupportLog implements SupportLog.IBuilder {

    private SupportLog.Param mParam;

    /**
     * コンストラクタ.
     *
     * @param context 本クラスで使用するContext
     */
    public ORIASupportLog(Context context) {
        SupportLog.SysInfoBuilder builder = new SupportLog.SysInfoBuilder();
        // The provider keeps the default system-info fields except the two overridden below.
        DefaultHostSupportLogSysInfo.BaseProvider provider = new DefaultHostSupportLogSysInfo.BaseProvider(context) {

            @Override
            public String getOsType() {
                return Integer.toString(6);
            }

            @Override
            public String getAppType() {
                return "In-App Remote";
            }
        };
        DefaultHostSupportLogSysInfo.addProvider(builder, provider);
        // Built once here, so every getParam() call returns the same parameter object.
        mParam = new SupportLog.Param(builder.create());
    }

    @Override
    public SupportLog.ICallback getCallback() {
        return mCallback;
    }

    @Override
    public SupportLog.Param getParam() {
        return mParam;
    }

    /**
     * Field initialisers run before the constructor body, so getCallback() never sees this unset.
     */
    private final SupportLog.ICallback mCallback = new SupportLogCallback();
}
