/* Stand-in for the MSA OAID SDK's native library libmsaoaidsec.so, a device service that cannot be
 * had here. It is empty: GameApplication only needs System.loadLibrary("msaoaidsec") to succeed. */
