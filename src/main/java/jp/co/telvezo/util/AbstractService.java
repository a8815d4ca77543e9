package jp.co.telvezo.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

/**
 * サービス基底クラス
 */
public abstract class AbstractService extends Service {

    /**
     * Set in onCreate, so the compat methods must not run before the service is created.
     */
    private NotificationManager mNotificationManager = null;
    /**
     * Guards both compat methods so that repeated start or stop calls run once; it is only ever
     * changed in those two methods.
     */
    private boolean mStartForegroundState = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Foregroundサービスとして、サービスを開始する。
     * <p>
     * <a href="http://developer.android.com/reference/android/app/Service.html#startForeground(int, android.app.Notification)">
     * startForeground(int, android.app.Notification)</a>メソッドにより本サービスをForegroundサービスとする。
     * <p>
     * 指定されたNotificationはNotificationManager#notify()メソッドでステータスバーに設定する。
     * @param id
     *  Notificationに指定するID。
     * @param notification
     *  ステータスバーに表示するNotificationオブジェクト。
     */
    protected void startForegroundCompat(int id, Notification notification) {

        // 二重実行防止
        if ( ! mStartForegroundState ) {

            // Foregroundサービスとして開始
            startForeground(id, notification != null ? notification : new Notification());

            // ステータスバーへ指定されたNotificationを設定
            if ( notification != null ) {
                // The caller's notification, which startForeground shows, is also posted under the
                // same id.
                mNotificationManager.notify(id, notification);
            }
            // Set only after both calls return, so if either throws, a later call retries the
            // whole start.
            mStartForegroundState = true;
        }
    }

    /**
     * サービスの開始状態を停止する。
     * @param id
     * {@link #startForegroundCompat(int, Notification)}メソッドで指定したものと同じ値を指定する。
     * @param removeNotification
     * ステータスバーのNotificationを削除するかどうか。
     * @see <a href="http://developer.android.com/reference/android/app/Service.html#stopForeground(boolean)">stopForeground(boolean)</a>
     */
    protected void stopForegroundCompat(int id, boolean removeNotification) {

        // 二重実行防止
        if ( mStartForegroundState ) {

            // ステータスバーのNotificationを削除
            if ( removeNotification ) {
                // Cancelled by id before stopForeground, so the id must match the one given to
                // startForegroundCompat.
                mNotificationManager.cancel(id);
            }

            // Foregroundサービスとしての開始を止める
            stopForeground(removeNotification);
            // Cleared only after stopForeground returns, which lets the service be started in the
            // foreground again.
            mStartForegroundState = false;
        }
    }
}
