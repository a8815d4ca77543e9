/*
 * Immutable, parcelable ORSDP1 host settings: a base URL, either a company code or a receipt
 * number, and an optional proxy. Its Builder validates each value through Orsdp1Validator as it is
 * set, and create produces the config. The Parcelable code writes and reads the five fields in one
 * fixed order so a config can be passed through a Parcel.
 */
package jp.co.telvezo.orsdp1.host;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.telvezo.orsdp1.Orsdp1Validator;

public class Orsdp1HostConfig implements Parcelable {

    public final String baseUrl;
    public final String companyCode;
    public final String receiptNumber;
    public final String proxyHostname;
    /**
     * -1 when no proxy is set.
     */
    public final int proxyPort;

    public static class Builder {

        private final String mBaseUrl;

        private String mCompanyCode = null;
        private String mReceiptNumber = null;
        private String mProxyHostname = null;
        private int mProxyPort = -1;

        /**
         * Fails at construction if the base URL is invalid, so every builder holds a validated
         * URL.
         */
        public Builder(String baseUrl) {
            Orsdp1Validator.validateBaseUrl(baseUrl);
            mBaseUrl = baseUrl;
        }

        /**
         * Company code and receipt number exclude each other. Setting one clears the other, so the
         * last setter called wins, and if neither is set both stay null.
         */
        public Builder setCompanyCode(String companyCode) {
            Orsdp1Validator.validateCompanyCode(companyCode);
            mCompanyCode = companyCode;
            mReceiptNumber = null;
            return this;
        }

        public Builder setReceiptNumber(String receiptNumber) {
            Orsdp1Validator.validateReceiptNumber(receiptNumber);
            mCompanyCode = null;
            mReceiptNumber = receiptNumber;
            return this;
        }

        /**
         * A null hostname clears the proxy and resets the port to -1 without validation. Otherwise
         * host and port are validated together.
         */
        public Builder setProxyServer(String hostname, int port) {
            if (hostname == null) {
                mProxyHostname = null;
                mProxyPort = -1;

            } else {
                Orsdp1Validator.validateProxyServer(hostname, port);
                mProxyHostname = hostname;
                mProxyPort = port;
            }

            return this;
        }

        public Orsdp1HostConfig create() {
            return new Orsdp1HostConfig(
                    mBaseUrl,
                    mCompanyCode,
                    mReceiptNumber,
                    mProxyHostname,
                    mProxyPort);
        }
    }

    private Orsdp1HostConfig(String baseUrl, String companyCode, String receiptNumber) {
        this.baseUrl = baseUrl;
        this.companyCode = companyCode;
        this.receiptNumber = receiptNumber;
        this.proxyHostname = null;
        this.proxyPort = -1;
    }

    private Orsdp1HostConfig(String baseUrl, String companyCode, String receiptNumber,
                             String proxyHostname, int proxyPort) {
        this.baseUrl = baseUrl;
        this.companyCode = companyCode;
        this.receiptNumber = receiptNumber;
        this.proxyHostname = proxyHostname;
        this.proxyPort = proxyPort;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(baseUrl);
        out.writeString(companyCode);
        out.writeString(receiptNumber);
        out.writeString(proxyHostname);
        out.writeInt(proxyPort);
    }

    private static final Creator<Orsdp1HostConfig> CREATOR_ = new Creator<Orsdp1HostConfig>() {

        @Override
        public Orsdp1HostConfig[] newArray(int size) {
            return new Orsdp1HostConfig[size];
        }

        // Values are taken as read, without the builder's validation.
        @Override
        public Orsdp1HostConfig createFromParcel(Parcel in) {
            String baseUrl = in.readString();
            String companyCode = in.readString();
            String receiptNumber = in.readString();
            String proxyHostname = in.readString();
            int proxyPort = in.readInt();

            return new Orsdp1HostConfig(
                    baseUrl,
                    companyCode,
                    receiptNumber,
                    proxyHostname,
                    proxyPort);
        }
    };

    /**
     * Parcelable requires a public static CREATOR field; here it refers to the private CREATOR_
     * instance.
     */
    public static final Creator<Orsdp1HostConfig> CREATOR = CREATOR_;

}
