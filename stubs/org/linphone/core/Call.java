/*
 * Stand-in for the Linphone SDK 4.x (org.linphone.core), a native VoIP/SIP stack that no public
 * registry serves. One call and its state; the state changes reach the core's listeners.
 * No media flows in the stand-in.
 */
package org.linphone.core;

/**
 * Keeps one call's state and changes it only through Core.changeState, which accept, decline and
 * terminate call directly in fixed pairs (Connected then StreamsRunning, End then Released). They
 * return 0 on success and -1 when direction or state refuses; gains and mute are only stored.
 */
public class Call {
    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia,
        Connected, StreamsRunning, Pausing, Paused, Resuming, Referred, Error, End, PausedByRemote,
        UpdatedByRemote, IncomingEarlyMedia, Updating, Released, EarlyUpdatedByRemote, EarlyUpdating
    }

    public enum Dir {
        Outgoing, Incoming
    }

    private final transient Core core;
    private final Address remoteAddress;
    private final Dir dir;
    private State state = State.Idle;
    private CallParams params;
    private CallParams remoteParams;
    private final ErrorInfo errorInfo = new ErrorInfo();
    private float speakerVolumeGain = 0f;
    private float microphoneVolumeGain = 0f;
    private boolean speakerMuted;

    Call(Core core, Address remoteAddress, Dir dir, CallParams params) {
        this.core = core;
        this.remoteAddress = remoteAddress;
        this.dir = dir;
        this.params = params == null ? new CallParams() : params;
        this.remoteParams = this.params;
    }

    public State getState() {
        return state;
    }

    public Dir getDir() {
        return dir;
    }

    public Address getRemoteAddress() {
        return remoteAddress;
    }

    public CallParams getParams() {
        return params;
    }

    /**
     * Current and remote params return the same object as the local ones, while Linphone reports
     * negotiated and peer settings separately.
     */
    public CallParams getCurrentParams() {
        return params;
    }

    public CallParams getRemoteParams() {
        return remoteParams;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public float getSpeakerVolumeGain() {
        return speakerVolumeGain;
    }

    public void setSpeakerVolumeGain(float gain) {
        speakerVolumeGain = gain;
    }

    public float getMicrophoneVolumeGain() {
        return microphoneVolumeGain;
    }

    public void setMicrophoneVolumeGain(float gain) {
        microphoneVolumeGain = gain;
    }

    public boolean getSpeakerMuted() {
        return speakerMuted;
    }

    public void setSpeakerMuted(boolean muted) {
        speakerMuted = muted;
    }

    public int acceptWithParams(CallParams params) {
        if (dir != Dir.Incoming || (state != State.IncomingReceived && state != State.IncomingEarlyMedia)) {
            return -1;
        }
        if (params != null) {
            this.params = params;
        }
        core.changeState(this, State.Connected, "Connected");
        core.changeState(this, State.StreamsRunning, "Streams running");
        return 0;
    }

    public int accept() {
        return acceptWithParams(null);
    }

    public int decline(Reason reason) {
        if (dir != Dir.Incoming) {
            return -1;
        }
        errorInfo.set(reason, reason.name());
        end("Call declined");
        return 0;
    }

    public int terminate() {
        if (state == State.End || state == State.Released) {
            return -1;
        }
        end("Call terminated");
        return 0;
    }

    int update(CallParams params) {
        if (params != null) {
            this.params = params;
        }
        return 0;
    }

    void setState(State state) {
        this.state = state;
    }

    private void end(String message) {
        core.changeState(this, State.End, message);
        core.changeState(this, State.Released, "Call released");
    }
}
