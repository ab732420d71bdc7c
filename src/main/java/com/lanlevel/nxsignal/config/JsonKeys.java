package com.lanlevel.nxsignal.config;

/**
 * This class contains the configuration keys located in the configuration file
 * and the event parameter keys used to transport data into the data pipeline.
 */
public class JsonKeys {

    /**
     * SDK version number
     */
    public static final String SDK_VERSION = "3.0.8";

    /**** Configuration Keys ****/
    /**
     * <<Common>> Analytics configuration JSON Object
     */
    public static final String ANALYTICS_CONFIGURATION = "analytics_configuration";

    /**
     * <<Analytics>> App ID value, provides tracking identifier for a project
     */
    public static final String ANALYTICS_APP_ID = "app_id";

    /**
     * <<Analytics>> Batch compression enabled boolean value
     */
    public static final String ANALYTICS_BATCH_COMPRESSION_ENABLED = "batch_compression_enabled";

    /**
     * <<Analytics>> Batch compression level
     */
    public static final String ANALYTICS_BATCH_COMPRESSION_LEVEL = "batch_compression_level";

    /**
     * <<Analytics>> Boolean switch that enables error event channel
     */
    public static final String ANALYTICS_ERROR_EVENT_CHANNEL_ENABLED = "error_event_channel_enabled";

    /**
     * <<Analytics>> Boolean switch that activates SDK features
     */
    public static final String ANALYTICS_SDK_ACTIVATED = "sdk_activated";

    /**
     * <<Analytics>> Array of event triggers to begin batch processing
     */
    public static final String ANALYTICS_EVENT_PROCESSING_TRIGGERS = "event_processing_triggers";

    /**
     * <<Analytics>> Event storage limit
     */
    public static final String ANALYTICS_EVENT_STORAGE_LIMIT = "event_storage_limit";

    /**
     * <<Analytics>> Event storage limit type
     */
    public static final String ANALYTICS_EVENT_STORAGE_LIMIT_TYPE = "event_storage_limit_type";

    /**
     * <<Analytics>> Boolean value indicating whether events with a high priority can be dropped.
     */
    public static final String ANALYTICS_HIGH_PRIORITY_EVENTS_DROPPABLE = "high_priority_events_droppable";

    /**
     * <<Analytics>> High priority threshold
     */
    public static final String ANALYTICS_HIGH_PRIORITY_THRESHOLD = "high_priority_threshold";

    /**
     * <<Analytics>> Maximum accepted size of the event queue
     */
    public static final String ANALYTICS_MAX_ACCEPTABLE_QUEUE_SIZE = "max_acceptable_queue_size";

    /**
     * <<Analytics>> Boolean value indicating whether events can be dropped.
     */
    public static final String ANALYTICS_MAX_EVENTS_DROPPABLE = "max_events_droppable";

    /**
     * <<Analytics>> The max number of events that can be sent in a batch.
     */
    public static final String ANALYTICS_MAX_EVENTS_PER_BATCH_SEND = "max_events_per_batch_send";

    /**
     * <<Analytics>> Number of events that are accumulated in the queue before flushing.
     */
    public static final String ANALYTICS_NUMBER_OF_EVENTS_IN_QUEUE_FLUSH_THRESHOLD = "number_of_events_in_queue_flush_threshold";

    /**
     * <<Analytics>> Partner ID
     */
    public static final String ANALYTICS_PARTNER_ID = "partner_id";

    /**
     * <<Analytics>> Preferred data format
     */
    public static final String ANALYTICS_PREFERRED_DATA_FORMAT = "preferred_data_format";

    /**
     * <<Analytics>> SDK Environment
     */
    public static final String ANALYTICS_SDK_ENVIRONMENT = "sdk_environment";

    /**
     * <<Analytics>> API and Config server urls
     */
    public static final String ANALYTICS_API_SERVER_URL = "api_server_url";
    public static final String ANALYTICS_CONFIG_SERVER_URL = "config_server_url";

    /**
     * <<Analytics>> Time till the batch of events is sent
     */
    public static final String ANALYTICS_TIME_TILL_BATCH_SENDING_TO_SERVER = "time_till_batch_sending_to_server";


    /**
     * <<Analytics>> Events that trigger an analytics event batch send request.
     */
    public static final String ANALYTICS_TRIGGER_EVENTS = "trigger_events";

    /**
     * <<Analytics>> Send cooldown
     */
    public static final String ANALYTICS_SEND_COOLDOWN = "send_cooldown";

    /**
     * <<Common>> Version of analytics configuration
     */
    public static final String ANALYTICS_CONFIG_VERSION = "config_version";

    /**
     * <<Common>> Configuration parameter that is included in all events
     */
    public static final String PARAMETERS_FOR_ALL_EVENTS = "parameters_for_all_events";

    /**
     * <<Common>> Parameters array
     */
    public static final String PARAMETERS = "parameters";

    /**
     * <<Logging>> Level of logging to filter logs that get remote persisted
     */
    public static final String LOGGING_LEVEL = "logging_level";

    /**
     * <<Logging>> Maximum size of a log event
     */
    public static final String LOGGING_MAX_LOG_SIZE = "max_log_size";

    /**
     * <<Logging>> Boolean value that enables or disables the ability to persist logs remotely
     */
    public static final String LOGGING_REMOTE_LOGGING = "remote_logging";

    /**
     * <<Common>> Adapter configuration array
     */
    public static final String ADAPTERS = "adapters";


    /**** Adapter Configuration Keys ****/
    /**
     * <<Adapter>> Adapter spec identifier keys
     */
    public static final String ADAPTER_IDENTIFIER = "adapter_identifier";

    /**
     * <<Adapter>> Adapter data object key
     */
    public static final String ADAPTER_DATA = "data";

    /**
     * <<Adapter>> Platform specific adapter data object keys
     */
    public static final String ADAPTER_ANDROID_DATA = "android_data";
    public static final String ADAPTER_IOS_DATA = "ios_data";

    /**
     * <<Adapter>> Android package key in the adapter data
     */
    public static final String ADAPTER_DATA_ANDROID_PACKAGE = "android_package";

    /**
     * <<Adapter>> Adapter configuration enabled key
     */
    public static final String ADAPTER_ENABLED = "enabled";

    /**
     * <<Adapter>> Adapter supported events array
     */
    public static final String ADAPTER_EVENTS_SUPPORTED = "events_supported";

    /**
     * <<Adapter>> Adapter parameters array
     */
    public static final String ADAPTER_PARAMETERS = "parameters";

    /**
     * <<Adapter>> Adapter parameter name
     */
    public static final String ADAPTER_PARAMETER_NAME = "parameter_name";

    /**
     * <<Adapter>> Adapter required indicator
     */
    public static final String ADAPTER_PARAMETER_REQUIRED = "required";

    /**
     * <<Adapter>> Adapter parameter datatype
     */
    public static final String ADAPTER_PARAMETER_DATA_TYPE = "data_type";

    /**
     * <<Adapter>> Adapter list of restrictions that describe the validation for values for this parameter
     */
    public static final String ADAPTER_PARAMETER_RESTRICTIONS = "restrictions";

    /**
     * <<Adapter>> Source of the value for this parameter
     */
    public static final String ADAPTER_PARAMETER_VALUE_SOURCE = "parameter_value_source";

    /**
     * <<Adapter>> Fixed value that overwrites the value for this parameter
     */
    public static final String ADAPTER_PARAMETER_OVERWRITE_PARAMETER_VALUE = "overwrite_parameter_value";

    /**
     * <<Adapter>> Key in the restrictions object which holds the list of valid values for this column
     */
    public static final String ADAPTER_PARAMETER_RESTRICTION_VALID_VALUES = "valid_values";

    /**
     * <<Adapter>> Key in the restrictions object which holds the range specifications for this column
     */
    public static final String PARAMETER_RANGE = "range";

    /**
     * <<Adapter>> Key in the restrictions object which indicates whether the lower bound number should be exclusive
     */
    public static final String PARAMETER_RANGE_MIN_EXCLUSIVE = "range_min_exclusive";

    /**
     * <<Adapter>> Key in the restrictions object which indicates whether the upper bound in the range should be exclusive
     */
    public static final String PARAMETER_RANGE_MAX_EXCLUSIVE = "range_max_exclusive";


    /**** Adapter Event Keys ****/

    /** Adapter Adjust Keys */
    public static final String ADAPTER_ADJUST_ENABLED = "NxAdjustEnabled";
    /**
     * These keys use mixed case with an Nx prefix, unlike the snake_case keys above. JSON key
     * lookups are case-sensitive, so they must be written exactly as stored.
     */
    public static final String ADAPTER_ADJUST_KEY = "NxAdjustKey";
    public static final String ADAPTER_ADJUST_SANDBOX = "NxAdjustSandbox";
    public static final String ADAPTER_ADJUST_EVENT_TOKEN_NAME_BRIDGING = "NxAdjustEventToken_bridging";
    /**
     * The suffixes econ_sink and econ_source repeat EVENT_NAME_ECON_SINK and
     * EVENT_NAME_ECON_SOURCE only as literal text. Renaming either event constant does not update
     * these keys.
     */
    public static final String ADAPTER_ADJUST_EVENT_TOKEN_NAME_ECON_SINK = "NxAdjustEventToken_econ_sink";
    public static final String ADAPTER_ADJUST_EVENT_TOKEN_NAME_ECON_SOURCE = "NxAdjustEventToken_econ_source";
    public static final String ADAPTER_ADJUST_EVENT_TOKEN_NAME_CUSTOM_REVENUE = "NxAdjustEventToken_custom_revenue";
    public static final String ADAPTER_ADJUST_EVENT_TOKEN_NAME_FIRST_PURCHASE = "NxAdjustEventToken_first_purchase";
    public static final String ADAPTER_ADJUST_EVENT_TOKEN_NAME_TUTORIAL_START = "NxAdjustEventToken_tutorial_start";
    public static final String ADAPTER_ADJUST_EVENT_TOKEN_NAME_TUTORIAL_COMPLETE = "NxAdjustEventToken_tutorial_complete";

    /**** Event Keys ****/
    /**
     * <<Event>> Key for event identifier names
     */
    public static final String EVENTS = "events";

    /**
     * <<Event>> Key for event priority
     */
    public static final String EVENT_PRIORITY = "priority";

    /**
     * <<Event>> Key for Login event name
     */
    public static final String EVENT_NAME_SDK_LOGIN = "sdk_login";

    /**
     * <<Event>> Key for launch event name
     */
    public static final String EVENT_NAME_LAUNCH = "launch";

    /**
     * <<Event>> Key for launch type
     */
    public static final String EVENT_LAUNCH_TYPE = "launch_type";

    /**
     * <<Event>> Key for revenue purchase event
     */
    public static final String EVENT_NAME_REVENUE = "purchase";

    /**
     * <<Event>> Purchase receipt key
     */
    public static final String EVENT_REVENUE_RECEIPT = "nx_revenue_receipt";

    /**
     * <<Event>> Receipt ID
     */
    public static final String EVENT_REVENUE_RECEIPT_ID = "receipt_id";

    /**
     * <<Event>> Payment type key
     */
    public static final String EVENT_REVENUE_PAYMENT_TYPE = "payment_type";

    /**
     * <<Event>> SKU Details object key
     */
    public static final String EVENT_REVENUE_SKU_DETAILS = "nx_revenue_sku_details";

    /**
     * <<Event>> Store purchase SKU ID key
     */
    public static final String EVENT_REVENUE_IAP_SKU = "iap_sku";

    /**
     * <<Event>> Price amount of the IAP purchase product
     */
    public static final String EVENT_REVENUE_PRICE = "price";

    /**
     * <<Event>> Store id
     */
    public static final String EVENT_REVENUE_STORE_ID = "store_id";

    /**
     * <<Event>> Formatted price amount string with expected currency symbol
     */
    public static final String EVENT_REVENUE_DISPLAYED_PRICE = "displayed_price";

    /**
     * <<Event>> Numeric price amount
     */
    public static final String EVENT_REVENUE_NUMERIC_PRICE = "numeric_price";

    /**
     * <<Event>> Price locale
     */
    public static final String EVENT_REVENUE_PRICE_LOCALE = "price_locale";

    /**
     * <<Event>> Key for event funnel steps
     */
    public static final String EVENT_NAME_FUNNEL = "funnel";

    /**
     * <<Event>> Key for the funnel step
     */
    public static final String EVENT_FUNNEL_STEP = "funnel_step";

    /**
     * <<Event>> Funnel event steps
     */
    public static final String EVENT_FUNNEL_FTUE_START = "nx_ftue_start";
    public static final String EVENT_FUNNEL_FTUE_END = "nx_ftue_end";

    /**
     * <<Event>> Key for econ event name
     */
    public static final String EVENT_NAME_ECON = "econ";

    /**
     * <<Event>> Key for econ_sink event name
     */
    public static final String EVENT_NAME_ECON_SINK = "econ_sink";

    /**
     * <<Event>> Key for econ_source event name
     */
    public static final String EVENT_NAME_ECON_SOURCE = "econ_source";

    /**
     * <<Event>> Key for source of virtual currency
     */
    public static final String EVENT_ECON_SOURCE = "source";

    /**
     * <<Event>> Key for target of virtual currency
     */
    public static final String EVENT_ECON_TARGET = "target";

    /**
     * <<Event>> Key for econ event type
     */
    public static final String EVENT_ECON_TYPE = "econ_type";

    /**
     * <<Event>> Key for virtual_currency_type
     */
    public static final String EVENT_ECON_VIRTUAL_CURRENCY_TYPE = "virtual_currency_type";

    /**
     * <<Event>> Key for virtual_currency_balance
     */
    public static final String EVENT_ECON_VIRTUAL_CURRENCY_BALANCE = "virtual_currency_balance";

    /**
     * <<Event>> Key for virtual_currency_amount
     */
    public static final String EVENT_ECON_VIRTUAL_CURRENCY_AMOUNT = "virtual_currency_amount";

    /**
     * <<Event>> Key to describe action that took place to earn virtual currency prize
     */
    public static final String EVENT_ECON_ACTION = "action";



    /**** Data fields ****/
    /**
     * <<Data>> Current user session identifier
     */
    public static final String COMMON_PARAMETER_SESSION_ID = "session_id";

    /**
     * <<Data>> Current application timestamp
     */
    public static final String COMMON_PARAMETER_APPLICATION_TIMESTAMP = "app_ts";

    /**
     * <<Data>> App Version
     */
    public static final String COMMON_PARAMETER_APP_VERSION = "app_version";

    /**
     * <<Data>> App Build version for build tracking
     */
    public static final String COMMON_PARAMETER_APP_BUILD_VERSION = "app_build_version";

    /**
     * <<Data>> SDK Version
     */
    public static final String COMMON_PARAMETER_SDK_VERSION = "sdk_version";

    /**
     * <<Data>> Analytics Configuration Version
     */
    public static final String COMMON_PARAMETER_SDK_VERSION_CONFIG = "sdk_version_config";

    /**
     * <<Data>> Event name
     */
    public static final String COMMON_PARAMETER_EVENT_TYPE = "event_name";

    /**
     * <<Data>> Value identifying a specific event
     */
    public static final String COMMON_PARAMETER_EVENT_ID = "event_id";


    /**
     * <<Data>> Signature
     */
    public static final String COMMON_PARAMETER_SIGNATURE = "signature";

    /**
     * <<Data>> Nexon device id
     */
    public static final String COMMON_PARAMETER_NEXON_DEVICE_ID= "nexon_device_id";

    /**
     * <<Data>> Toy service id
     */
    public static final String COMMON_PARAMETER_TOY_SERVICE_ID = "toy_service_id";

    /**
     * <<Data>> npsn
     */
    public static final String COMMON_PARAMETER_NPSN = "npsn";

    /**
     * <<Data>> Developer provided identifier that represents unique player
     */
    public static final String COMMON_PARAMETER_DEVELOPER_PLAYER_ID = "developer_player_id";

    /**
     * <<Data>> Developer provided identifier that represents unique device
     */
    public static final String COMMON_PARAMETER_DEVELOPER_DEVICE_ID = "developer_device_id";

    /**
     * <<Data>> Platform specific Device Identifier
     */
    public static final String COMMON_PARAMETER_PLATFORM_DEVICE_ID = "platform_device_id";

    /**
     * <<Data>> Platform Device Identifier Type
     */
    public static final String COMMON_PARAMETER_PLATFORM_DEVICE_ID_TYPE = "platform_device_id_type";

    /**
     * <<Data>> Device name
     */
    public static final String COMMON_PARAMETER_DEVICE_NAME = "device_name";

    /**
     * <<Data>> User device type i.e. Phone, tablet
     */
    public static final String COMMON_PARAMETER_DEVICE_TYPE = "device_type";

    /**
     * <<Data>> User App Type, release or debug
     */
    public static final String COMMON_PARAMETER_APP_TYPE = "app_type";

    /**
     * <<Data>> User device OS name
     */
    public static final String COMMON_PARAMETER_OS_NAME = "os_name";

    /**
     * <<Data>> User device OS platform
     */
    public static final String COMMON_PARAMETER_OS_PLATFORM = "os_platform";

    /**
     * <<Data>> Device make name, manufacturer
     */
    public static final String COMMON_PARAMETER_DEVICE_MAKE = "device_make";

    /**
     * <<Data>> User device's model
     */
    public static final String COMMON_PARAMETER_DEVICE_MODEL = "device_model";

    /**
     * <<Data>> App locale identifier
     */
    public static final String COMMON_PARAMETER_APP_LOCALE = "app_locale";

    /**
     * <<Data>> Timestamp of last event sent
     */
    public static final String COMMON_PARAMETER_LAST_EVENT_SENT_TIMESTAMP = "last_event_sent_timestamp";

    /**
     * <<Data>> Specifies whether batch is being sent offline or not
     */
    public static final String COMMON_PARAMETER_BATCH_OFFLINE = "batch_offline";

    /** Special user parameter names for app logic determination */
    public static final String SPECIAL_PARAMETER_ENV = "env";

    /** Parameter names */
    public static final String PARAMETER_COLUMN_NAME = "column_name";
    /**
     * Holds the same string as ADAPTER_PARAMETER_DATA_TYPE, so both constants read one JSON key.
     * Changing only one makes the two spec formats diverge.
     */
    public static final String PARAMETER_DATA_TYPE = "data_type";
    /**
     * Holds the same string as ADAPTER_PARAMETER_REQUIRED.
     */
    public static final String PARAMETER_REQUIRED = "required";
    /**
     * Differs from ADAPTER_PARAMETER_VALUE_SOURCE, which is parameter_value_source. The two
     * constants are not interchangeable.
     */
    public static final String PARAMETER_VALUE_SOURCE = "value_source";
    public static final String PARAMETER_TRANSPORT_TYPE = "transport_type";
    public static final String PARAMETER_SHORTNAME = "shortname";
    /**
     * Holds the same string as ADAPTER_PARAMETER_RESTRICTIONS.
     */
    public static final String PARAMETER_RESTRICTIONS = "restrictions";
    public static final String PARAMETER_LENGTH = "length";
    public static final String PARAMETER_REGEX_PATTERN = "pattern";
    /**
     * NumberRestriction reads its valid-values list through this constant, not through
     * ADAPTER_PARAMETER_RESTRICTION_VALID_VALUES. Both hold valid_values, so they must change
     * together to stay one key.
     */
    public static final String PARAMETER_VALID_VALUES = "valid_values";

}
