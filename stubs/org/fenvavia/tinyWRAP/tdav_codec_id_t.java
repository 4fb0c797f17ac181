/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: codec ids for priorities.
 */
package org.fenvavia.tinyWRAP;

public enum tdav_codec_id_t {
	tdav_codec_id_silk,
	tdav_codec_id_speex_nb
}
