package com.syvitia.sdk;

/**
 * The SDK's shared enumerations.
 */
public class DRARIZOConstant {

    /**
     * Data centers.
     */
    public enum IGGIDC {
        SND, TW, EU
    }

    public enum IGGFamily {
        IGG
    }

    /**
     * How the device id is chosen on an emulator (see DRARIZO.initDeviceIdentity).
     */
    public enum DeviceIdStrategy {
        STANDARD, LEGACY
    }

    /**
     * Login types; the type name is the one the UMS server reports in token_info.type.
     */
    public enum IGGLoginType {
        /**
         * Type names must stay distinct, because the lookup returns the first match.
         */
        NONE(""), GUEST("guest"), EMAIL("email"), MOBILE_PHONE_NUMBER("phone_no"),
        GOOGLE_PLAY("googleplay"), FACEBOOK("facebook");

        private final String typeName;

        IGGLoginType(String typeName) {
            this.typeName = typeName;
        }

        /**
         * An unknown name gives NONE.
         */
        public static IGGLoginType getInstanceFromTypeName(String typeName) {
            for (IGGLoginType type : values()) {
                // Matching is exact and case-sensitive. A null name matches nothing and gives
                // NONE.
                if (type.typeName.equals(typeName)) {
                    return type;
                }
            }
            return NONE;
        }

        public static String getLoginTypeValue(IGGLoginType loginType) {
            // A null loginType throws NullPointerException.
            return loginType.typeName;
        }
    }

    /**
     * Where an app config came from (source code 21, 11 or 12 in the X-IGG header).
     */
    public enum IGGAppSource {
        REMOTE, LOCAL, RESCUE
    }

    public enum IGGAppConfigContentFormat {
        JSON, XML
    }

    public enum CDNType {
        STATIC_ADDRESS, DYNAMIC_ADDRESS
    }

    public enum IGGTranslationType {
        NORMAL, NAME
    }

    public enum PaymentType {
        GOOGLE_PLAY, BAZAAR
    }

    /**
     * Pay gateway domains: PAY_SKYUNION is tried first, PAY_APP_IGG on a retry.
     */
    public enum PayDNS {
        PAY_SKYUNION, PAY_APP_IGG
    }

    /**
     * A normal order passes no order type.
     */
    public enum OrderType {
        FRAUD_REPAY
    }
}
