/*
 * Supplies fixed reservation parameters: the user id is always "-" and the OS name is whatever
 * Os.Name.get returns for the label In-App Remote, both fixed at construction.
 */
package jp.co.telvezo.optimalremote;

import jp.co.telvezo.ore1.host.sysinfo.item.Os;
import jp.co.telvezo.orsdp1.host.IReserveParamBaseImpl;

class ORIAReserveParamBaseImpl implements IReserveParamBaseImpl {

    private final String mUserId;
    private final String mOsName;

    public ORIAReserveParamBaseImpl() {
        mUserId = "-";
        mOsName = Os.Name.get("In-App Remote");
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public String getOsName() {
        return mOsName;
    }
}
