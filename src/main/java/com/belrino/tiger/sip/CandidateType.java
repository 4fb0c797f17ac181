/*
 * The three candidate kinds that CandidateLine.getType maps type words onto.
 */
package com.belrino.tiger.sip;

enum CandidateType {
    LOCAL, STUN, RELAY;
}
