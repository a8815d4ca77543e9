package jp.co.telvezo.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * システムプロパティを取得する、SystemPropertiesクラスへのプロキシクラス。
 * Android搭載端末には隠蔽されたAPIとしてsystemPropertyを取得する静的メソッドを持つandroid.os.SystemPropertiesクラスが存在しているが、
 * SystemPropertiesクラスはAndroid SDKに含まれていないクラスとなる。
 * SystemPropertiesクラスを呼び出すように、当プロキシクラスを通す事でシステムプロパティを取得可能となる。
 */
public class SystemPropertiesProxy {

    /**
     * プライベートコンストラクタ。
     */
    private SystemPropertiesProxy() {
    }

    /**
     * システムプロパティを取得する。
     * @param key システムプロパティ名
     * @return システムプロパティの値
     * @throws UnsupportedOperationException SystemPropertiesの呼び出しに失敗した場合
     * @throws IllegalArgumentException 呼び出し引数が不正な場合
     */
    public static String get(final String key)
    throws UnsupportedOperationException, IllegalArgumentException {
        // new String(key) throws NullPointerException when key is null.
        return (String) invoke("get",
                new Class[] { String.class },
                new Object[] { new String(key) });
    }

    /**
     * システムプロパティを取得する。
     * @param key    システムプロパティ名
     * @param def    提供されたキーのエントリが存在しない場合に返す初期値
     * @return システムプロパティの値（存在しない場合は、初期値）
     * @throws UnsupportedOperationException SystemPropertiesの呼び出しに失敗した場合
     * @throws IllegalArgumentException 呼び出し引数が不正な場合
     */
    public static String get(final String key, final String def)
    throws UnsupportedOperationException, IllegalArgumentException {
        return (String) invoke("get",
                new Class[] { String.class, String.class },
                new Object[] { new String(key), new String(def) });
    }

    /**
     * int値のシステムプロパティを取得する。
     * @param key    システムプロパティ名
     * @param def    提供されたキーのエントリが存在しない場合に返す初期値
     * @return システムプロパティのint値（存在しない場合は、初期値）
     * @throws UnsupportedOperationException SystemPropertiesの呼び出しに失敗した場合
     * @throws IllegalArgumentException 呼び出し引数が不正な場合
     */
    public static Integer getInt(final String key, final int def)
    throws UnsupportedOperationException, IllegalArgumentException {
        // Integer.TYPE picks the primitive int overload; Integer.class would not match it and
        // getMethod would fail.
        return (Integer) invoke("getInt",
                new Class[] { String.class, Integer.TYPE },
                new Object[] { new String(key), Integer.valueOf(def) });
    }

    /**
     * long値のシステムプロパティを取得する。
     * @param key    システムプロパティ名
     * @param def    提供されたキーのエントリが存在しない場合に返す初期値
     * @return システムプロパティのlong値（存在しない場合は、初期値）
     * @throws UnsupportedOperationException SystemPropertiesの呼び出しに失敗した場合
     * @throws IllegalArgumentException 呼び出し引数が不正な場合
     */
    public static Long getLong(final String key, final long def)
    throws UnsupportedOperationException, IllegalArgumentException {
        return (Long) invoke("getLong",
                new Class[] { String.class, Long.TYPE },
                new Object[] { new String(key), Long.valueOf(def) });
    }

    /**
     * boolean値のシステムプロパティを取得する。
     * @param key    システムプロパティ名
     * @param def    提供されたキーのエントリが存在しない場合に返す初期値
     * @return システムプロパティのboolean値（存在しない場合は、初期値）
     * @throws UnsupportedOperationException SystemPropertiesの呼び出しに失敗した場合
     * @throws IllegalArgumentException 呼び出し引数が不正な場合
     */
    public static Boolean getBoolean(final String key, final boolean def)
    throws UnsupportedOperationException, IllegalArgumentException {
        return (Boolean) invoke("getBoolean",
                new Class[] { String.class, Boolean.TYPE },
                new Object[] { new String(key), Boolean.valueOf(def) });
    }

    /**
     * 隠蔽されたAPIを呼び出す。
     * @param methodName メソッド名
     * @param parameterTypes 引数の型配列
     * @param params 引数配列
     * @return 呼び出し結果
     * @desc
     * SDKに含まれないクラスのため、リフレクションを介して呼び出す。
     */
    private static Object invoke(final String methodName,
            final Class[] parameterTypes,
            final Object[] params)
    throws UnsupportedOperationException, IllegalArgumentException {
        Object returnValue = null;
        Class<?> SystemProperties = null;
        Method method = null;
        try {
            // Loaded through this class's loader (it reaches the framework classes on a device and
            // under Robolectric), since the class is on the device but missing from the SDK.
            final ClassLoader loader = SystemPropertiesProxy.class.getClassLoader();
            SystemProperties = loader.loadClass("android.os.SystemProperties");
            method = SystemProperties.getMethod(methodName, parameterTypes);
            // Static method, so the receiver argument is ignored; the Class object is passed here.
            returnValue = method.invoke(SystemProperties, params);
        }
        catch (ClassNotFoundException e) {
            throw new UnsupportedOperationException(e);
        }
        catch (NoSuchMethodException e) {
            throw new UnsupportedOperationException(e);
        }
        catch (InvocationTargetException e) {
            // An exception thrown inside the target method is also reported as
            // UnsupportedOperationException, with the cause kept.
            throw new UnsupportedOperationException(e);
        }
        catch (IllegalAccessException e) {
            throw new UnsupportedOperationException(e);
        }
        return returnValue;
    }


}
