package unnamed;

/**
 * What a BitmapDecoder is created for; the decoders only keep it.
 */
public interface DecoderHost {
}
