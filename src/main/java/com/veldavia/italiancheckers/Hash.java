/*
 * Computes 64-bit Zobrist keys for board positions. The static initializer parses the hex table
 * RANDOM_64 once into RANDOM_64_LONG. getPositionKeyWithoutColor then scans the playable squares
 * of board.getPosition() and, for each occupied square, XORs in the key chosen by the piece's kind
 * (a block of 64) and by fieldIndex. getPositionKey adds the SIDE_KEY entry when color is 1.
 * Because XOR is commutative and self-inverse, the key depends only on which pieces stand where,
 * not on the order they were added, and XORing the same key a second time removes it.
 */
package com.veldavia.italiancheckers;

// Ключи Зобриста для хеширования позиций
public class Hash {
    // Индекс ключа: kind*64 + ((boardSize+1)*(boardSize-(y-2)) + (x-2))/2 (фигуры стоят только на тёмных полях),
    // kind 0 - чёрная шашка, 1 - белая шашка, 2 - чёрная дамка, 3 - белая дамка
    public static final int SIDE_KEY = 292;     // ключ хода белых

    /**
     * Key table in text form. Entries are addressed purely by position: kind*64 plus the square
     * index for pieces, and SIDE_KEY for the side to move. Reordering, inserting or removing an
     * entry therefore changes every key computed from the table. Each string is read as unsigned
     * 64-bit hex, so one whose first digit is 8 to f becomes a negative long.
     */
    private static final String[] RANDOM_64 = {
            "b45613bd8dfac297", "aa3685b2f0eff2d4", "8abb11a546852728", "2786d9fbaa4e8778",
            "b5caa4ab1958a78b", "f3e17452398dea53", "323246424538dc6f", "07136d095e6414ad",
            "b6252c01964b4b09", "29ce97ad1174a9e3", "b4a47d538f6b1f1a", "70ed7b10debcf34d",
            "c8e1ee622e9ae0ce", "bc86f2369a8f27b6", "b5f582258a4a9fd1", "8ad2b58c48812c30",
            "3e51c0bc59bb2813", "3d26974bbe126e4f", "113726fa22cb857a", "38c9e5dd512b764e",
            "89f1b9e1c101997b", "3914b307d0181369", "a8642ba8b8511a87", "fc48da53089ff32c",
            "a8b50e186b5bd735", "f0d0feec8d82576f", "0a43976f660eb915", "123d66a0293326a8",
            "4560be837d0c2d85", "5a1096f403acbca2", "f5a6aba3f0ffbf22", "60c8e20478c13f8a",
            "4f5f02766e82a4d1", "60b7e75c1894109f", "7cb67e809a9c62a6", "291db7de0b49f7f2",
            "7ddf76e458881220", "3addcf5cd922495a", "c3c00e808cc14920", "e428ac7790fe4e28",
            "176ba524f72b5c48", "086dcba89e6d90f6", "18fd3cd9208c65b4", "343505a9410442fc",
            "b1df54aef5663ffd", "2ebb1d9ccc5098af", "5e1e06f26e93e6b1", "c02ff294041df7da",
            "d0b589a357873f9a", "2cf0afaed05e9483", "c604d7ea496c375a", "87ad64b781ee1b30",
            "81cd91b54e60b7c3", "6bd90e59f7c389ad", "75cdc935f0f47eb3", "3b6b76c6f8c4e7ed",
            "5f17f63079000d9c", "de9e9c17a12132b6", "b14dab332ef86da1", "de11b7d28053b48a",
            "7ac61968207b8050", "5e45d9de66bd8983", "a3497a3423bbf34f", "3025c3372966de0a",
            "238b29886f272105", "a3a7d64c3cd1f68e", "eeae7a871756244a", "67c7235111b7bdc1",
            "023dcef6fba77080", "bb159f6747a6ec97", "6543b6a785a3beba", "00005916617f29be",
            "dccbf2a1f275078b", "3339f26d88129ada", "5e0b52fb276cb59b", "343e38ce48c11e32",
            "da4039e5d7c387fb", "44331477bf9670d3", "dea261899116c001", "75a1502c2898c174",
            "51c9e8597184bdc1", "849bf68adfa682cc", "1d612c77691d595f", "7ab064e719fb8f6d",
            "d0c6a7b7611cee76", "f3117451f5e2daf2", "f1959cec94353316", "a75d0a29e7fdb6e6",
            "5a5ecdd26d9652a4", "aea5021b6b7ee463", "7b6482ee7b9cd7ec", "2cdbf07682959719",
            "a35cdfc1ae1ff1a5", "dcf56413d8b59d11", "399101dd0cdbd855", "ab8e6538f3fa5789",
            "3a5613f9e4b8029b", "d94fe10815c80ea4", "430c27694d2203d6", "8a3322085eac4be2",
            "d9d3f6585ff01288", "ff61194dd7531169", "68abda35b7623c91", "e6f53a7ae4b15707",
            "8465f6e57b08444e", "6074be0cc655d9b9", "f4a040a697e8392c", "8ca02eddd012ba0d",
            "3d1d8b66a4332f84", "089f87e52980afc2", "aeb5566457a9a7e4", "69861756777b125e",
            "3334a4d2ecae9b85", "7913c95399f9b4ae", "83701cb23fe0c0f6", "947ef76d4c5a35ec",
            "4e9afeef99b9740b", "4544b3198d0c2a8f", "9644ad98cdf8a18d", "e208e940fa9b9676",
            "5a8c7ae52626a235", "622ec0f8c7c2b43c", "5ce2adf4252ae5ef", "20795ffcbe7e01b5",
            "132617a5704d328b", "7015aae797e90515", "79ce49d323b40bd6", "4374de070b4cfa91",
            "093397acc3f4c869", "97e8ce58a68edd2b", "577ec9146cd5eebf", "7fec64feb4ea9373",
            "f8160858545370a5", "713b9f74816d5629", "2aa3c4239358896f", "ddbeb8219c284f1e",
            "d50e4d129ccc08e8", "c28271cbe0345097", "968f2b8ea666d145", "2937aa6f975edb58",
            "7554322935f382dd", "521e44510a953d32", "4af9ccfb6ebc4700", "04dcd7ee415b5e9c",
            "e803782de440871c", "093cb8b54dea4e80", "e8a0cfd599039c49", "63c22792f71c7618",
            "356338814e833f53", "19d14ecddb3133d9", "71c739fa5b97e7cd", "2698c20588e5f71e",
            "12115910ca8966fa", "47c061405a13af3b", "eedf85d3402523c5", "0c133708998b228a",
            "b558b9750ff0ae45", "08cfa01cf11c84d4", "8602445e3fd84cf7", "c457d271db790c25",
            "13e3c47e66421120", "1f1e0808861fd555", "5d2b509ff1106a4b", "592d3203d145a673",
            "4f6c4e91e1bb4448", "6283e96cb4d680f9", "5f75011864f86d26", "8ec7be166abc4bdc",
            "bb8d18fca5285216", "47894a85dfaf86e3", "9732dec5e4f54c03", "34ccd16c9d6ad50f",
            "6156419a833170d0", "94d9b04c243d4b71", "9989e36a067c2ecc", "1e88bce4f8ee573f",
            "a4fdba5902f918aa", "52d8a2da5a4aad70", "a477f72bcb8c97bf", "410f030e8e538f41",
            "756d42011dce7778", "a57bc12b15dfa805", "cd8281f16ce77ad4", "aa240a231471f576",
            "4f64788d1d854b17", "af91ebb04761e39c", "9ae259dbfbf501b2", "16ddf246406f99d6",
            "8902a9cde3758d93", "532fcf7068cbc015", "adacea91bb5e594a", "d67ed2699d7f542b",
            "cc1bbd4ab6ed97be", "0994aa12ebcf50bf", "3728def8bef47175", "9a33c157923cbf0b",
            "65393a547286b095", "3755e7255345d990", "4dcb61b21a703795", "ece49bea7770ec95",
            "52a66eef5603f7f3", "ae005f3b2d57e4ed", "59ed1dcb046f87d9", "3cf81b0e7549f6e8",
            "f4add7755cadfa87", "3f73e2e0b39a9d8c", "81043b27c494a1d6", "aed25f70add87495",
            "97080e8974be3f61", "93e8c81fc6190290", "715252e91b56e726", "b666277ea7b10e24",
            "b250e0b602bc1052", "e9d34de455bee439", "4a5bc5219bf44925", "2eb884b06826b49a",
            "3afb0e9f358c62a3", "de3b478cc7c2f4f3", "cff8180a0f7a57a5", "960bf84aab1d4af8",
            "34b99a73aaffaec5", "f7763f87e99bfae4", "551c40297571bdb3", "02660e8dbfbe9992",
            "88c6e211f601b67a", "533cd37a4b817eec", "12b7e9a7ff8696ba", "012217a17bca7593",
            "0606d20d98704bec", "819fb1d60c80363d", "c15d35896c8d0224", "a87d5a898062b3c1",
            "312e16c8f1150912", "c1082626b2adf736", "b42721b2cbe303da", "98e576bdd3b66e60",
            "a99fd4c71bfbabc4", "9d84b83d68a48cf6", "5cd4e6c11a1a9d3f", "9047015074eeb93d",
            "90c34067b913755b", "5c05aa18c3913f2e", "ce44fe2e5f775cfa", "d81b7d9bcd3c7178",
            "52f394614169f697", "bd20e92b95a2a9a5", "0759f72d6d9f3da8", "1ae31b61a935654c",
            "3cdca0b17a75bc62", "32b3d65d4ac2a35d", "68de674a92f5ab0c", "2bf27743644c43a4",
            "ff44699b47ca8917", "9787ed53a39a3f79", "0bea2b9e3749e5a4", "2859cdab68b6670d",
            "0270b0bfc6650470", "75ba57b52e8badc3", "4b223875695ef6e6", "78e1dc1c0b6a9252",
            "a79c06ad6d6a696a", "ffe4b80097720742", "5abd541d56139d81", "bdf8c4d8e2e42378",
            "c10d836dd80f04e2", "0c19ebb94befc131", "c8968dcb0ff1e478", "8ef3a2f33beee2b4",
            "97058e986603d02a", "fd4d1e13c66535b8", "ceaefe3b89156583", "800effde7b02e34e",
            "1cb08bc1db45fe63", "3f7a7fcc32df3f63", "22a7105651f4341d", "2f863182c5f81041",
            "948dd37579dc2cfa", "bcb4a4213ecd229c", "881dba57d1a9c959", "f21b2148a069b190",
            "3c6996b5c5f4a034", "7dbe6e1f418b2afe", "a826955f9cb05d46", "30dea90eb6264e5d",
            "5a08c3b304bdd82f", "f7b4031c03c4bf03", "91284f97984ef9bf", "2d3c0c71d3170f94",
            "ec1f87caa8c1c908", "f0dfc3a98ab76377", "7b5ac85bb16b1872", "89c4ed13d6fbecba",
            "11dc927e734a38f5"
    };

    /**
     * Parsed copy of RANDOM_64 in the same order. It is filled by the static block below and is
     * replaced as a whole by stringKeysToLongKeys, never filled in place.
     */
    public static long[] RANDOM_64_LONG;

    static {
        // Runs when the class is initialised, so the keys are ready before the first static call
        // such as getPositionKey.
        stringKeysToLongKeys();
    }

    /**
     * Parses every hex string into a new array of equal length and publishes it only after the
     * loop. Calling it again yields an array with the same values.
     */
    public static void stringKeysToLongKeys() {
        long[] keys = new long[RANDOM_64.length];
        for (int i = 0; i < RANDOM_64.length; i++)
            keys[i] = Long.parseUnsignedLong(RANDOM_64[i], 16);
        RANDOM_64_LONG = keys;
    }

    /**
     * XORs one key per occupied square and ignores who is to move. An empty board gives 0. Two
     * boards with the same pieces on the same squares give the same key, whatever the scan order.
     */
    public static long getPositionKeyWithoutColor(Board board) {
        long key = 0;
        int[][] position = board.getPosition();
        byte boardSize = board.getBoardSize();
        // Both indices run from 2 to boardSize+2 inclusive, that is boardSize+1 rows and columns.
        // The playable squares sit inside a two-cell margin of the position array; RulesTest
        // stores a piece at x, y in position[y+2][x+2].
        for (int y = 2; y <= boardSize + 2; y++)
            for (int x = 2; x <= boardSize + 2; x++) {
                int figure = position[y][x];
                // 0 marks an empty square, which contributes nothing.
                if (figure != 0) {
                    // Bit 8 of the figure adds 2 and bit 1 adds 1, giving kind 0 to 3 as listed
                    // above. For example, a figure with both bits set maps to kind 3, and one with
                    // neither maps to kind 0. Other bits of figure do not affect the key.
                    int kind = ((figure & 8) == 8 ? 2 : 0) + (figure & 1);
                    // Each kind owns a block of 64 entries, so kind 2 on square index 28 uses
                    // entry 2*64+28 = 156.
                    key ^= RANDOM_64_LONG[kind * 64 + fieldIndex(boardSize, x, y)];
                }
            }
        return key;
    }

    /**
     * Maps margin-shifted coordinates to a per-kind square number. Rows are counted from y =
     * boardSize+2 upward, so row y = 2 gets the largest numbers. Halving folds two side-by-side
     * squares of a row onto one number, which works only because pieces occupy dark squares alone.
     * Example with boardSize 7: x=2, y=2 gives (8*7+0)/2 = 28, and x=9, y=9 gives (8*0+7)/2 = 3.
     */
    public static int fieldIndex(int boardSize, int x, int y) {
        return ((boardSize + 1) * (boardSize - (y - 2)) + (x - 2)) / 2;
    }

    /**
     * Full key including the side to move. Color 1 toggles in the SIDE_KEY entry, and any other
     * color value leaves the colorless key. The same placement with different sides to move
     * therefore hashes differently.
     */
    public static long getPositionKey(Board board, int color) {
        long key = getPositionKeyWithoutColor(board);
        if (color == 1)
            key ^= RANDOM_64_LONG[SIDE_KEY];
        return key;
    }
}
