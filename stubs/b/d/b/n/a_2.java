// Stand-in for the load failure types of the obfuscated Universal Image Loader (b.d.b.n.a_2): the
// values of Universal Image Loader 1.9.5's FailReason.FailType, which b.d.b.n.h hands on.
package b.d.b.n;

public enum a_2 {
    IO_ERROR,
    DECODING_ERROR,
    NETWORK_DENIED,
    OUT_OF_MEMORY,
    UNKNOWN
}
