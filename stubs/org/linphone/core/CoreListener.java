/*
 * Stand-in for the Linphone SDK 4.x (org.linphone.core), a native VoIP/SIP stack that no public
 * registry serves. The core's callbacks, the set the app's LinphoneService implements.
 */
package org.linphone.core;

/**
 * Core's own code in this stub raises only onGlobalStateChanged, onNetworkReachable,
 * onRegistrationStateChanged, onCallCreated and onCallStateChanged of these callbacks. The SDK
 * also raises the others as their events occur.
 */
public interface CoreListener {
    void onCallStateChanged(Core lc, Call call, Call.State cstate, String message);

    void onConfiguringStatus(Core lc, ConfiguringState status, String message);

    void onGlobalStateChanged(Core core, GlobalState globalState, String message);

    void onIsComposingReceived(Core core, ChatRoom room);

    void onMessageReceived(Core core, ChatRoom room, ChatMessage message);

    void onNewSubscriptionRequested(Core core, Friend lf, String url);

    void onNotifyPresenceReceived(Core core, Friend lf);

    void onNotifyPresenceReceivedForUriOrTel(Core core, Friend lf, String uriOrTel, PresenceModel presenceModel);

    void onNotifyReceived(Core core, Event linphoneEvent, String notifiedEvent, Content body);

    void onQrcodeFound(Core core, String result);

    void onReferReceived(Core core, String referTo);

    void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState state, String message);

    void onAuthenticationRequested(Core core, AuthInfo authInfo, AuthMethod method);

    void onBuddyInfoUpdated(Core core, Friend friend);

    void onCallCreated(Core core, Call call);

    void onCallEncryptionChanged(Core core, Call call, boolean on, String authenticationToken);

    void onCallLogUpdated(Core core, CallLog callLog);

    void onCallStatsUpdated(Core core, Call call, CallStats callStats);

    void onChatRoomEphemeralMessageDeleted(Core core, ChatRoom chatRoom);

    void onChatRoomRead(Core core, ChatRoom chatRoom);

    void onChatRoomStateChanged(Core core, ChatRoom chatRoom, ChatRoom.State state);

    void onChatRoomSubjectChanged(Core core, ChatRoom chatRoom);

    void onDtmfReceived(Core core, Call call, int dtmf);

    void onEcCalibrationAudioInit(Core core);

    void onEcCalibrationAudioUninit(Core core);

    void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs);

    void onFriendListCreated(Core core, FriendList list);

    void onFriendListRemoved(Core core, FriendList list);

    void onInfoReceived(Core core, Call call, InfoMessage message);

    void onLogCollectionUploadProgressIndication(Core core, int offset, int total);

    void onLogCollectionUploadStateChanged(Core core, Core.LogCollectionUploadState state, String info);

    void onMessageReceivedUnableDecrypt(Core core, ChatRoom room, ChatMessage message);

    void onMessageSent(Core core, ChatRoom room, ChatMessage message);

    void onNetworkReachable(Core core, boolean reachable);

    void onPublishStateChanged(Core core, Event event, PublishState state);

    void onSubscribeReceived(Core core, Event event, String subscribeEvent, Content body);

    void onSubscriptionStateChanged(Core core, Event event, SubscriptionState state);

    void onTransferStateChanged(Core core, Call transfered, Call.State callState);

    void onVersionUpdateCheckResultReceived(Core core, VersionUpdateCheckResult result, String version, String url);
}
