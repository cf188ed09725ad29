package com.alvotec;

import java.io.IOException;

/**
 * Thrown by decodeUnit when there is nothing more to decode; ends CharacterDecoder.decodeStream.
 */
public class DecodeStopException extends IOException {
}
