/*
 * Stand-in for the replay streaming library's NV21 frame converter
 * (net.ixvaza.streaming.hw.NV21Convertor). The stand-in encodes no frames, so it converts none.
 */
package net.ixvaza.streaming.hw;

public class NV21Convertor {
}
