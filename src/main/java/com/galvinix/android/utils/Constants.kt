/*
 * Gathers shared names and values in one class: nested enums whose entries name stored keys,
 * flags, collections, timers, Knox modes, push services, policy types and remote configuration
 * states, and a companion object of string, char and number constants plus one method that builds
 * a key string. Every member is a val or an enum entry, so nothing here changes at runtime. The
 * only device input is Build.MANUFACTURER, read each time getKey runs. Companion values are
 * initialized in the order they are written, so the time constants rely on TIME_1_SECOND being
 * declared above them.
 */
package com.galvinix.android.utils

import android.os.Build

class Constants {

    /**
     * Kotlin gives each entry a name equal to its identifier and an ordinal from its position, so
     * any value saved by name or ordinal stops matching if an entry here is renamed or moved.
     */
    enum class Keys {
        KnoxLicenseUsed,
        CurrentFirebaseToken,
        ScreenTimeout,
        PushSettingsReceivedAt,
        PushSettingsAppliedAt,
        LockDownActiveApps,
        CurrentPushService,
        PushConfigurationStatus,
        GoogleCloudMessagingAppVersion,
        PushConfigurationSettings,
        SafeActivationParameters,
        SafeActivationSuccess,
        KnoxActivationSuccess,
        StoredBuildVersion,
        DebugMode,
        AFWProvisioningState,
        AFWProfileName,
        AFWProvisioningActivation,
        RemotePayload,
        RemoteReception,
        RemoteUpdateAt,
        CertificatePin,
        ConnectionStatusHelper,
        DefaultSecurityCode,
        AFW_NFC_Provisioning,
        Ownership,
        LastConfirmedMSISDN,
        ForceEnableGPS,
        ChangeDetection,
        ActivationURL,
        TotalAppSize,
        TotalAppSizeLastCalculation,
        WipeState,
        DefaultPasswordPolicyStatus,
        SendDeviceConfiguration,
        ManagedApns,
        AFW_NFC_Wizard,
        AFW_NFC_QRActivation,
        DeactivateState,
        UninstallState,
        RemotePayloadState,
        ServerVersion,
        SecurityCode,
        AFW_COSU_BootAppPackageName,
        ELM_ActivationReminder,
        SSPEnabled,
        LocationCollect,
        LocationWarning1,
        LocationWarning2,
        FirstConnection,
        ConnecitonChangePolicy,
        LastValidActiveSyncId,
        VisualStatus,
        AppRestrictions,
        EncryptionStatus,
        SerialNumber,
        AppInventoryChange,
        AppInventoryCalculation,
        AppInventorySentSuccess,
        AppAddedToBatteryOptimizationWhiteList,
        ContainerPasswordPolicyStatus,
        CreateProfilePolicy,
        UserCertificates
    }

    /**
     * Kept apart from Keys, so an entry here may share a name with a Keys entry and still be a
     * different enum constant.
     */
    enum class Flags {
        RequestUninstall,
        Reboot,
        ZTEDevice,
        SMSInboxScan,
        LastActivationAt,
        ChangeKnoxPassword,
        OnBoot,
        ShowPoliciesActivity,
        LastDeactivation,
        LastDeviceAdminDisabled,
        AfwProfileProvisioning,
        AdminRightsRemoved,
        AfWDeviceOnwer,
        KMEActivation,
        KMEDevice,
        ActivatedWithVersion,
        ServerUnstrusted,
        CreatedAt,
        AFW_AccountSupport,
        AFW_WorkingEnvironment,
        ClientHidden
    }

    enum class Filenames {
        SimulateOnBoot
    }

    enum class Collections {
        ApplicationVerifier,
        Policies,
        ForensicLog,
        UploadJobs
    }

    enum class Timers {
        LastSuccessfulConnection
    }

    /**
     * Unknown comes first, so it has ordinal 0 and the other three modes follow it in the order
     * shown.
     */
    enum class KnoxTransparencyStatus{
        Unknown,
        OnlyKNOX,
        OnlySAFE,
        UseKNOXifAvailable
    }

    /**
     * The first three entries are lower-case, so their names are "meteor", "gcm" and "fcm", while
     * Unknown keeps its capital letter.
     */
    enum class PushServiceTypes {
        meteor,
        gcm,
        fcm,
        Unknown
    }

    enum class PolicyType {
        CanRequestPackageInstalls,
        START_DEVICE_ENCRYPTION,
        ActivateSafe,
        APN_WIFI_ADD,
        APN_GPRS_ADD,
        APN_RESTRICT_WIFI,
        APN_RESTRICT_GPRS,
        BLUETOOTH_DISABLE,
        BLUETOOTH_CANCEL_DISCOVERY,
        BLUETOOTH_ENABLE,
        BLUETOOTH_START_DISCOVERY,
        MISSING_MANDATORY_APP,
        PRESENT_BLACKLISTED_APP,
        FREE_MEMORY_NEEDED,
        FREE_EXTERNNAL_MEMORY_NEEDED,
        FREE_PHONE_MASS_MEMORY_NEEDED,
        FREE_PHONE_FLASH_MEMORY_NEEDED,
        UNKNOWN,
        DEFINE_NEW_PASSWORD,
        PushDisplayNotification,
        MandatoryAPNs,
        SomeMandatoryApnsWhereRemoved,
        DEFINE_NEW_KNOX_PASSWORD,
        InstallAplication,
        UninstallAplication,
        OWNERSHIP_IDENTIFY_MSISDN,
        ACTIVATE_LOCATION_REQUEST_APP,
        LocationPermissions,
        ReadPhoneStatePermission,
        WriteExternalStoragePermission,
        ReceiveSMSPermission,
        ReadSMSPermission,
        DEFINE_NEW_PASSWORD_PARENT,
        WriteSettings,
        AdminGranted,
        RequestHuaweiProtectedApp,
        ACTIVATE_LOCATION_REQUEST_DEVICE,
        CREATE_PROFILE
    }

    /**
     * The entries follow the path of a remote configuration: it is sent to the app, then confirmed
     * as either a success or a failure.
     */
    enum class RemoteConfigurationStatus {
        SentToApp,
        ConfirmedByAppWithSuccess,
        ConfirmedByAppWithFailure
    }

    companion object {

        //These parts are used for generating the encryption key
        private val encryption_key_2 = "ENCRYPTION_KEY_PART_2_PLACEHOLDER"
        private val encryption_key_3 = "ENCRYPTION_KEY_PART_3_PLACEHOLDER"

        /**
         * Joins part 3, then part 2, then the manufacturer string. Swapping the order gives a
         * different result. Because the last piece comes from the device, the same code returns
         * different keys on devices from different makers.
         */
        fun getKey(): String {
            return encryption_key_3 + encryption_key_2 + Build.MANUFACTURER
        }

        /**
         * CRLF is two characters and LF is one, so text split or joined with one of them does not
         * match text that uses the other.
         */
        val CRLF = "\r\n"
        val LF = "\n"
        /**
         * SPACE, SEMICOLON and COMA are Char values, not Strings like CRLF and LF, so they fit
         * APIs that take a single Char.
         */
        val SPACE = ' '
        val SEMICOLON = ';'
        val COMA = ','
        val SERVER_URL_KEY = "server_url"
        val OLD_SECURITY_KEY = "security_settings"
        val KEY_VALUE_TABLE_NAME = "key_values"
        val MESSAGES_TABLE_NAME = "messages"
        val REQUESTS_TABLE_NAME = "requests"
        val ACTIVITY_TABLE_NAME = "activity"
        val FILE_COMMANDS_TABLE_NAME = "commands"
        val ENCRYPTED_DATABASE_NAME = "nosqlv15.db"
        val LAST_SUCCESSFUL_CONNECTION_SETTINGS = "LAST_SUCCESSFUL_CONNECTION_SETTINGS"
        val RESTORE_ID = 100002
        val WipeBySimChangeTimeout = 120L
        val ACTIVATION_DETAILS = "activation_data"
        val VERIFY_PIN_FLAG = "VERIFY_PIN_FLAG"
        val TRIMMED_BODY = "trimmed_body"
        val MAX_APN_POLICIES = 5
        val ACCESS_POINT_POLICY_TABLES = "apn_policies"
        /**
         * TIME_1_SECOND is a private Long of 1000 ms. Because it is Long, every time constant
         * built on it is also a Long. It must stay above those constants, or they would read it
         * before it is set.
         */
        private val TIME_1_SECOND = 1000L
        /**
         * 60 × 1000 = 60,000 ms.
         */
        val TIME_1_MINUTE = 60 * TIME_1_SECOND
        /**
         * 15 × 60,000 = 900,000 ms, which is fifteen minutes.
         */
        val POLICY_CHECK_INTERVAL = 15 * TIME_1_MINUTE
        val CLIENT_START_TIME = "client_start_time"
        val BLUETOOTH_POLICY = "bluetooth_policy"
        val RIAP_POLICY = "riap_policy"
        val MEMORY_POLICY = "memory_policy"
        val NETWORK_LOG_TABLES = "network_log"
        val MANDATORY_APP_POLICY = "mandatory_app_policy"
        val BLACKLISTED_APP_POLICY = "blacklisted_app_policy"
        val POLICY_ACTIONS = "policy_actions"
        val DEVICE_ENCRYPTION_POLICY = "POLICY_DeviceEncryption"
        val REQUEST_CODE_START_ENCRYPTION = 2
        val MYSTIC_POLICY = "password_policy"
        val SIM_CHANGE_FLAG = "SIM_CHANGE_FLAG"
        val BLUETOOTH_POLICY_FLAG = "BLUETOOTH_POLICY_FLAG"
        val CURRENT_VERSION = "current_app_version"
        val DOCUMENT_TABLE = "documents"

        /**
         * These values are distinct powers of two (1, 8, 32), so OR-ing them gives one number that
         * still shows each bit. For example, 1 or 32 = 33.
         */
        val ACTIVATE_DISABLED = 1
        val OFFLINE_DISABLED = 8
        val RESET_DATA_DISABLED = 32

        val MAXIMUM_SPLIT_SMS_ELEMENTS = 15
        val POWER_OFF_FLAG = "POWER_OFF_FLAG"
        val REBOOT_FLAG = "REBOOT_FLAG"
        val SECURITY_FILE_CONTAINER_TABLE_NAME = "security_file_container"
        val DEVICE_CONFIGURATION = "DEVICE_CONFIGURATION"
        val APPLICATION_POLICIES_TABLE_NAME = "application_policies"

        val STANDALONE_SFC_ACTIVATION = "standalone_sfc_activation"
        val STANDALONE_SFC_BOOKMARKS_UPDATE = "standalone_sfc_bookmarks_update"
        val SECURITY_CODE_FIRST_TIME = "securityCodeFirstTime"
        val PUSH_COMMAND_ACTIVATION = "pushCommandActivation"

        val PUSH_COMMANDS_COLLECTION = "pushCommands"
        val FLAG_STOP_PUSH_SERVICE = "STOP_PUSH_SERVICE"
        val NOTIFICATION_COLLECTION = "Notifications"
        val KNOX_TRANSPARENCY = "knox_transparency"
        val KNOX_LICENSE = "knox_license"
        val SIM_CHANGE_WARNING = 10006
        val ACCESS_POINT_NOTIFICATION_ID = 10009
        val POLICY_ACTIVITY_NOTIFICATION_ID = 1017
        val UNINSTALL_APP_NOTIFICATION_ID = 1023
        val TAG_PREFFIX = "-"
        val DEBUG_VERSION = "5.39.00"
        val ThirdPartyPreffix = "ThirdPartyCommand-"

        val MYSTIC_POLICY_KNOX = "password_policy_knox"

        /**
         * Both license states are Long, so a comparison needs a Long value and not an Int.
         */
        val KNOX_LICENSE_REMOVE_STATE = 2L
        val KNOX_LICENSE_ACCEPTED_STATE = 1L
        val AFW_PROVISIONING_NOTIFICATION_ID = 1023
        val ACTIVATATION_RESULT_ID = 123
        /**
         * This covers the same span as TIME_1_MINUTE, but it is an Int, not a Long, so the two
         * cannot be swapped where the type matters.
         */
        val CONNECTION_TIMEOUT_MS = 60000
        val HIDDEN_STATE_FLAG = "state"
        val MANUAL_ACTIVATION_FILENAME = "activation.qr"
        /**
         * 24 × 60 × 60,000 = 86,400,000 ms. This is a Long because TIME_1_MINUTE is one.
         */
        val TIME_1_DAY = 24 * 60 * TIME_1_MINUTE
    }
}
