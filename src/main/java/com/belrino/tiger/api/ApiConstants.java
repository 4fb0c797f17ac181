/*
 * String keys that name configuration entries, grouped by area. The value string, not the field
 * name, identifies an entry, so editing a value points every reader at a different entry. The
 * fields are static but not final, so they are read at run time rather than inlined as
 * compile-time constants.
 */
package com.belrino.tiger.api;

public class ApiConstants {
    /**
     * Configuration keys
     */
    public static String packageName = "PACAKGE_NAME";
    public static String originalMarket = "ORIGINAL_MARKET";

    /**
     * One key per message kind: text, image, audio and sticker, the same four kinds MessageType
     * lists besides UNKNOWN.
     */
    public static String sipMessageTextLocKey = "SIP_MESSAGE_TEXT_LOC_KEY";
    public static String sipMessageImageLocKey = "SIP_MESSAGE_IMAGE_LOC_KEY";
    public static String sipMessageAudioLocKey = "SIP_MESSAGE_AUDIO_LOC_KEY";
    public static String sipMessageStickerLocKey = "SIP_MESSAGE_STICKER_LOC_KEY";
    /**
     * Folder path keys for image, audio and camera content.
     */
    public static String messageImageFolderPath = "MESSAGE_IMAGE_FOLDER_PATH";
    public static String messageAudioFolderPath = "MESSAGE_AUDIO_FOLDER_PATH";
    public static String messageCameraFolderPath = "MESSAGE_CAMERA_FOLDER_PATH";

    /**
     * Encryption keys for the prov and contacts groups, matching the urlProv and urlContacts key
     * groups below.
     */
    public static String keyProvEncryption = "KEY_PROV_ENCRIPT";
    public static String keyContactsEncryption = "KEY_CONTACTS_ENCRIPT";

    /**
     * Keys for the prov URLs: create, signout, bind, unbind, update and refresh.
     */
    public static String urlProvCreate = "URL_PROV_CREATE";
    public static String urlProvSignout = "URL_PROV_SIGNOUT";
    public static String urlProvBind = "URL_PROV_BIND";
    public static String urlProvUnbind = "URL_PROV_UNBIND";
    public static String urlProvUpdate = "URL_PROV_UPDATE";
    public static String urlProvRefresh = "URL_PROV_REFRESH";

    /**
     * Keys for the contacts URLs, including separate get and delete operations for deltas.
     */
    public static String urlContactsCreate = "URL_CONTACTS_CREATE";
    public static String urlContactsDelete = "URL_CONTACTS_DELETE";
    public static String urlContactsUpload = "URL_CONTACTS_UPLOAD";
    public static String urlContactsGetDelta = "URL_CONTACTS_GET_DELTA";
    public static String urlContactsDeleteDelta = "URL_CONTACTS_DELETE_DELTA";

    /**
     * SIP server keys: one for the cscf proxy and one for the relay proxy.
     */
    public static String urlSipCscfProxyServer = "URL_SIP_CSCF_PROXY_SERVER";
    public static String urlSipRelayProxyServer = "URL_SIP_RELAY_PROXY_SERVER";

    /**
     * Web message keys: a proxy server plus separate audio and image format entries.
     */
    public static String urlWebMessageProxyServer = "URL_WEB_MESSAGE_PROXY_SERVER";
    public static String urlWebMessageAudioFormat = "URL_WEB_MESSAGE_AUDIO_FORMAT";
    public static String urlWebMessageImageFormat = "URL_WEB_MESSAGE_IMAGE_FORMAT";

    public static String urlTvmTokenProxyServer = "URL_TVM_TOKEN_PROXY_SERVER";

    /**
     * The gvoice-prefixed keys cover URLs, call answering, message signature settings, invitation
     * error codes and scheduling, and credit.
     */
    public static String gvoiceUrlCheckAccount = "GVOICE_URL_CHECK_ACCOUNT";
    public static String gvoiceUrlLogin = "GVOICE_URL_LOGIN";
    public static String gvoiceUrlSendSms = "GVOICE_URL_SEND_SMS";
    public static String gvoiceUrlFetchSms = "GVOICE_URL_FETCH_SMS";
    public static String gvoiceNumberPressedForAnswerCall = "GVOICE_NUMBER_PRESSED_FOR_ANSWER_CALL";
    public static String gvoiceMessageSignatureContent = "GVOICE_MESSAGE_SIGNATURE_CONTENT";
    public static String gvoiceMessageSignatureProbability = "GVOICE_MESSAGE_SIGNATURE_PROBABILITY";
    public static String gvoiceMessageSignatureShowInOtherClients = "GVOICE_MESSAGE_SIGNATURE_SHOW_IN_OTHER_CLIENTS";
    /**
     * Two invitation error code keys, one for unsupported destinations and one for the SMS limit.
     */
    public static String gvoiceInvitationErrorCodeDestinationNotSupport = "GVOICE_INVITATION_ERROR_CODE_DESTINATION_NOT_SUPPORT";
    public static String gvoiceInvitationErrorCodeSmsLimit = "GVOICE_INVITATION_ERROR_CODE_SMS_LIMIT";
    /**
     * Invitation timing keys: a start hour and an end hour, a send interval, and a limit with its
     * own interval for continuous sending.
     */
    public static String gvoiceInvitationStartHour = "GVOICE_INVITATION_START_HOUR";
    public static String gvoiceInvitationEndHour = "GVOICE_INVITATION_END_HOUR";
    public static String gvoiceInvitationSendInterval = "GVOICE_INVITATION_SEND_INTERVAL";
    public static String gvoiceInvitationContinuousSendLimit = "GVOICE_INVITATION_CONTINUOUS_SEND_LIMIT";
    public static String gvoiceInvitationContinuousSendInterval = "GVOICE_INVITATION_CONTINUOUS_SEND_INTERVAL";
    public static String gvoiceFetchCredit = "GVOICE_FETCH_CREDIT";
    public static String gvoiceCreditPattern = "GVOIE_CREDIT_PATTERN";
    public static String gvoiceFree = "GVOICE_FREE";
    
    public static String gtalkClientTag = "GTALK_CLIENT_TAG";
    
    /**
     * Batch limit key for email invitations.
     */
    public static String emailInvitationBatchLimit = "EMAIL_INVITATION_BATCH_LIMIT";
    
    /**
     * Signature content keys for SIP-to-number messages: one plain and one variant that includes a
     * name.
     */
    public static String sipToNumberMessageSignatureContent = "SIP_TO_NUMBER_MESSAGE_SIGNATURE_CONTENT";
    public static String sipToNumberMessageSignatureContentWithName = "SIP_TO_NUMBER_MESSAGE_SIGNATURE_CONTENT_WITH_NAME";

}
