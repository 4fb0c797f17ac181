/*
 * Parses one ICE candidate line by splitting it into exactly ten space-separated fields, then
 * reads the address, port and candidate type from fixed positions; the constructor throws for any
 * other field count.
 */
package com.belrino.tiger.sip;

class CandidateLine {

    final CallSession session;
    private String[] parts;

    public CandidateLine(CallSession callSession, String candidate) {
        this.session = callSession;
        // The split is on single spaces, so a double space adds an empty field and the line fails
        // the ten-field check.
        this.parts = candidate.split(" ");
        if (this.parts.length != 10) {
            throw new IllegalArgumentException("[SdpUtil getCandidateLine] length is error: " + candidate);
        }
    }

    public String getIp() {
        return this.parts[4];
    }

    public String getPort() {
        return this.parts[5];
    }

    /**
     * Maps two naming schemes onto one value: "local"/"host" to LOCAL, "stun"/"srflx" to STUN,
     * "relay" to RELAY; any other word throws.
     */
    public CandidateType getType() {
        String type = this.parts[7];
        if (type.equals("local") || type.equals("host")) {
            return CandidateType.LOCAL;
        }
        if (type.equals("stun") || type.equals("srflx")) {
            return CandidateType.STUN;
        }
        if (type.equals("relay")) {
            return CandidateType.RELAY;
        }
        throw new IllegalStateException("[SdpUtil getCandidateLine] length is error: " + type);
    }
}
