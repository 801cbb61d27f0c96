/**
 * Computes CRC-32 checksums with the reflected polynomial 0xedb88320 through a 256-entry table
 * built once at class load. update folds bytes offset up to offset + length into a running crc,
 * inverting before and after so calls chain; a range past the array end stops at the last byte.
 */
public final class Crc32
{
    private static final int[] crcTable = new int[256];

    static
    {
        for (int i = 0; i < 256; i++)
        {
            int value = i;
            int bit = 8;

            while (--bit >= 0)
            {
                if ((value & 1) != 0)
                {
                    value = 0xedb88320 ^ value >>> 1;
                }
                else
                {
                    value >>>= 1;
                }
            }

            crcTable[i] = value;
        }
    }

    static int update(byte[] input, int crc, int offset, int length)
    {
        int max = Math.min(offset + length, input.length);

        int value;
        for (value = ~crc; offset < max;)
        {
            value = crcTable[(value ^ input[offset++]) & 255] ^ value >>> 8;
        }

        return ~value;
    }
}
