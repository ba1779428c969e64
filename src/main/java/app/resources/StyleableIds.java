/*
 * Builds, once at class initialization, forty-four int arrays of numeric attribute ids together
 * with int constants that name positions inside them. Every position constant holds the number in
 * its own name, so attrsNNIndexK equals K and selects element K of attrsNN. Only some positions
 * get a constant, and several arrays get none. All fields are assigned in the static block rather
 * than at declaration, so they are not compile-time constants: other classes read them at run
 * time, and they cannot serve as switch case labels.
 */
package app.resources;

// Attribute id arrays, each followed by the indices of its entries.
public final class StyleableIds {

    /**
     * attrs01 holds 29 ids, so valid positions run from 0 to 28 and attrs01Index28 points at the
     * last one. Eighteen positions have constants; positions 4, 5, 6, 8, 11, 16, 18, 19, 21, 23
     * and 24 have none. The final modifier fixes only the array reference, so any code that can
     * see this field can still overwrite its elements.
     */
    public static final int[] attrs01;
    public static final int attrs01Index0;
    public static final int attrs01Index1;
    public static final int attrs01Index2;
    public static final int attrs01Index3;
    public static final int attrs01Index7;
    public static final int attrs01Index9;
    public static final int attrs01Index10;
    public static final int attrs01Index12;
    public static final int attrs01Index13;
    public static final int attrs01Index14;
    public static final int attrs01Index15;
    public static final int attrs01Index17;
    public static final int attrs01Index20;
    public static final int attrs01Index22;
    public static final int attrs01Index25;
    public static final int attrs01Index26;
    public static final int attrs01Index27;
    public static final int attrs01Index28;

    /**
     * attrs02 holds one id, so its only valid position is 0, which is the value of its single
     * index constant.
     */
    public static final int[] attrs02;
    public static final int attrs02Index0;

    /**
     * attrs03 has the same one-slot layout with a different id; any index other than 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] attrs03;
    public static final int attrs03Index0;

    /**
     * attrs04 is empty and has no index constants; its length is 0, and reading any position
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] attrs04;

    /**
     * attrs05 holds six ids; positions 0 and 2 to 5 have constants, while position 1 does not.
     */
    public static final int[] attrs05;
    public static final int attrs05Index0;
    public static final int attrs05Index2;
    public static final int attrs05Index3;
    public static final int attrs05Index4;
    public static final int attrs05Index5;

    /**
     * attrs06 holds two ids and has no index constants, so callers can reach its elements only by
     * literal position.
     */
    public static final int[] attrs06;

    /**
     * attrs07 holds eight ids, with one constant for each position from 0 to 7.
     */
    public static final int[] attrs07;
    public static final int attrs07Index0;
    public static final int attrs07Index1;
    public static final int attrs07Index2;
    public static final int attrs07Index3;
    public static final int attrs07Index4;
    public static final int attrs07Index5;
    public static final int attrs07Index6;
    public static final int attrs07Index7;

    /**
     * attrs08 holds six ids with constants 0 to 5. attrs37 is built with the same six values in
     * the same order, but it is a separate array, so writing into one leaves the other unchanged.
     */
    public static final int[] attrs08;
    public static final int attrs08Index0;
    public static final int attrs08Index1;
    public static final int attrs08Index2;
    public static final int attrs08Index3;
    public static final int attrs08Index4;
    public static final int attrs08Index5;

    /**
     * attrs09 holds two ids, both indexed; its second value, 16843161, is also attrs10[0] and the
     * only element of attrs38.
     */
    public static final int[] attrs09;
    public static final int attrs09Index0;
    public static final int attrs09Index1;

    /**
     * attrs10 holds four ids with a constant for every position.
     */
    public static final int[] attrs10;
    public static final int attrs10Index0;
    public static final int attrs10Index1;
    public static final int attrs10Index2;
    public static final int attrs10Index3;

    /**
     * attrs11 holds four ids; only positions 1 to 3 have constants, so position 0 has no named
     * index.
     */
    public static final int[] attrs11;
    public static final int attrs11Index1;
    public static final int attrs11Index2;
    public static final int attrs11Index3;

    /**
     * attrs12 holds four ids, all indexed; its first value, 16843074, is also attrs39[2].
     */
    public static final int[] attrs12;
    public static final int attrs12Index0;
    public static final int attrs12Index1;
    public static final int attrs12Index2;
    public static final int attrs12Index3;

    /**
     * attrs13 holds seven ids indexed 0 to 6, and it begins with the same value as attrs14.
     */
    public static final int[] attrs13;
    public static final int attrs13Index0;
    public static final int attrs13Index1;
    public static final int attrs13Index2;
    public static final int attrs13Index3;
    public static final int attrs13Index4;
    public static final int attrs13Index5;
    public static final int attrs13Index6;

    /**
     * attrs14 holds eleven ids; positions 1 to 6, 8 and 9 have constants, while 0, 7 and 10 do
     * not. The values at positions 7 and 10 are also attrs40[11] and attrs40[12].
     */
    public static final int[] attrs14;
    public static final int attrs14Index1;
    public static final int attrs14Index2;
    public static final int attrs14Index3;
    public static final int attrs14Index4;
    public static final int attrs14Index5;
    public static final int attrs14Index6;
    public static final int attrs14Index8;
    public static final int attrs14Index9;

    /**
     * attrs15 is the largest array, with 121 ids, so valid positions run from 0 to 120. Only 0, 1,
     * 80 and the run from 110 to 120 have constants, fourteen in all.
     */
    public static final int[] attrs15;
    public static final int attrs15Index0;
    public static final int attrs15Index1;
    public static final int attrs15Index80;
    public static final int attrs15Index110;
    public static final int attrs15Index111;
    public static final int attrs15Index112;
    public static final int attrs15Index113;
    public static final int attrs15Index114;
    public static final int attrs15Index115;
    public static final int attrs15Index116;
    public static final int attrs15Index117;
    public static final int attrs15Index118;
    public static final int attrs15Index119;
    public static final int attrs15Index120;

    /**
     * attrs16 holds one id, and its single constant is 0.
     */
    public static final int[] attrs16;
    public static final int attrs16Index0;

    /**
     * attrs17 holds three ids and has no index constants; its first value also opens attrs25.
     */
    public static final int[] attrs17;

    /**
     * attrs18 holds three ids with a constant for each position.
     */
    public static final int[] attrs18;
    public static final int attrs18Index0;
    public static final int attrs18Index1;
    public static final int attrs18Index2;

    /**
     * attrs19 through attrs25 have no index constants at all; their lengths are 2, 7, 8, 6, 10, 12
     * and 2, which bound any position a caller uses.
     */
    public static final int[] attrs19;
    public static final int[] attrs20;
    public static final int[] attrs21;
    public static final int[] attrs22;
    public static final int[] attrs23;
    public static final int[] attrs24;
    public static final int[] attrs25;

    /**
     * attrs26 holds nine ids, all indexed 0 to 8; its first value also opens attrs41.
     */
    public static final int[] attrs26;
    public static final int attrs26Index0;
    public static final int attrs26Index1;
    public static final int attrs26Index2;
    public static final int attrs26Index3;
    public static final int attrs26Index4;
    public static final int attrs26Index5;
    public static final int attrs26Index6;
    public static final int attrs26Index7;
    public static final int attrs26Index8;

    /**
     * attrs27 holds four ids; only the first and last, positions 0 and 3, are named.
     */
    public static final int[] attrs27;
    public static final int attrs27Index0;
    public static final int attrs27Index3;

    /**
     * attrs28 holds two ids, both indexed.
     */
    public static final int[] attrs28;
    public static final int attrs28Index0;
    public static final int attrs28Index1;

    /**
     * The first five values of attrs29 all reappear in attrs30, but one or two positions later, so
     * the two sets of index constants are not interchangeable: attrs29Index1 finds 16842960, which
     * sits at attrs30Index2.
     */
    public static final int[] attrs29;
    public static final int attrs29Index0;
    public static final int attrs29Index1;
    public static final int attrs29Index2;
    public static final int attrs29Index3;
    public static final int attrs29Index4;
    public static final int attrs29Index5;

    /**
     * attrs30 holds 23 ids spread over three rows, with a constant for every position from 0 to
     * 22.
     */
    public static final int[] attrs30;
    public static final int attrs30Index0;
    public static final int attrs30Index1;
    public static final int attrs30Index2;
    public static final int attrs30Index3;
    public static final int attrs30Index4;
    public static final int attrs30Index5;
    public static final int attrs30Index6;
    public static final int attrs30Index7;
    public static final int attrs30Index8;
    public static final int attrs30Index9;
    public static final int attrs30Index10;
    public static final int attrs30Index11;
    public static final int attrs30Index12;
    public static final int attrs30Index13;
    public static final int attrs30Index14;
    public static final int attrs30Index15;
    public static final int attrs30Index16;
    public static final int attrs30Index17;
    public static final int attrs30Index18;
    public static final int attrs30Index19;
    public static final int attrs30Index20;
    public static final int attrs30Index21;
    public static final int attrs30Index22;

    /**
     * attrs31 holds nine ids but names only positions 1, 5, 7 and 8.
     */
    public static final int[] attrs31;
    public static final int attrs31Index1;
    public static final int attrs31Index5;
    public static final int attrs31Index7;
    public static final int attrs31Index8;

    /**
     * attrs32 holds three ids; positions 0 and 2 are named and position 1 is not.
     */
    public static final int[] attrs32;
    public static final int attrs32Index0;
    public static final int attrs32Index2;

    /**
     * attrs33 holds a single id and has no index constant.
     */
    public static final int[] attrs33;

    /**
     * attrs34 holds two ids, both indexed.
     */
    public static final int[] attrs34;
    public static final int attrs34Index0;
    public static final int attrs34Index1;

    /**
     * attrs35 holds 17 ids with one constant for each position from 0 to 16; its first value also
     * appears as attrs42[1].
     */
    public static final int[] attrs35;
    public static final int attrs35Index0;
    public static final int attrs35Index1;
    public static final int attrs35Index2;
    public static final int attrs35Index3;
    public static final int attrs35Index4;
    public static final int attrs35Index5;
    public static final int attrs35Index6;
    public static final int attrs35Index7;
    public static final int attrs35Index8;
    public static final int attrs35Index9;
    public static final int attrs35Index10;
    public static final int attrs35Index11;
    public static final int attrs35Index12;
    public static final int attrs35Index13;
    public static final int attrs35Index14;
    public static final int attrs35Index15;
    public static final int attrs35Index16;

    /**
     * attrs36 holds five ids, all indexed; its last value, 2130837717, also occurs in attrs01 and
     * attrs41.
     */
    public static final int[] attrs36;
    public static final int attrs36Index0;
    public static final int attrs36Index1;
    public static final int attrs36Index2;
    public static final int attrs36Index3;
    public static final int attrs36Index4;

    /**
     * attrs37 and attrs38 have no index constants; attrs37 repeats the contents of attrs08, and
     * attrs38 holds the one value 16843161.
     */
    public static final int[] attrs37;
    public static final int[] attrs38;

    /**
     * attrs39 holds 14 ids in two rows of seven, and every position from 0 to 13 is named.
     */
    public static final int[] attrs39;
    public static final int attrs39Index0;
    public static final int attrs39Index1;
    public static final int attrs39Index2;
    public static final int attrs39Index3;
    public static final int attrs39Index4;
    public static final int attrs39Index5;
    public static final int attrs39Index6;
    public static final int attrs39Index7;
    public static final int attrs39Index8;
    public static final int attrs39Index9;
    public static final int attrs39Index10;
    public static final int attrs39Index11;
    public static final int attrs39Index12;
    public static final int attrs39Index13;

    /**
     * attrs40 holds 13 ids; constants cover positions 0 to 5 and 10 to 12, leaving 6 to 9 unnamed.
     */
    public static final int[] attrs40;
    public static final int attrs40Index0;
    public static final int attrs40Index1;
    public static final int attrs40Index2;
    public static final int attrs40Index3;
    public static final int attrs40Index4;
    public static final int attrs40Index5;
    public static final int attrs40Index10;
    public static final int attrs40Index11;
    public static final int attrs40Index12;

    /**
     * attrs41 holds 29 ids and names every position from 0 to 28 except 1.
     */
    public static final int[] attrs41;
    public static final int attrs41Index0;
    public static final int attrs41Index2;
    public static final int attrs41Index3;
    public static final int attrs41Index4;
    public static final int attrs41Index5;
    public static final int attrs41Index6;
    public static final int attrs41Index7;
    public static final int attrs41Index8;
    public static final int attrs41Index9;
    public static final int attrs41Index10;
    public static final int attrs41Index11;
    public static final int attrs41Index12;
    public static final int attrs41Index13;
    public static final int attrs41Index14;
    public static final int attrs41Index15;
    public static final int attrs41Index16;
    public static final int attrs41Index17;
    public static final int attrs41Index18;
    public static final int attrs41Index19;
    public static final int attrs41Index20;
    public static final int attrs41Index21;
    public static final int attrs41Index22;
    public static final int attrs41Index23;
    public static final int attrs41Index24;
    public static final int attrs41Index25;
    public static final int attrs41Index26;
    public static final int attrs41Index27;
    public static final int attrs41Index28;

    /**
     * attrs42 holds five ids; only the two ends, positions 0 and 4, are named.
     */
    public static final int[] attrs42;
    public static final int attrs42Index0;
    public static final int attrs42Index4;

    /**
     * attrs43 holds three ids, all indexed.
     */
    public static final int[] attrs43;
    public static final int attrs43Index0;
    public static final int attrs43Index1;
    public static final int attrs43Index2;

    /**
     * attrs44 holds three ids, all indexed; its first two values are also attrs09[0] and
     * attrs07[0].
     */
    public static final int[] attrs44;
    public static final int attrs44Index0;
    public static final int attrs44Index1;
    public static final int attrs44Index2;

    static {
        // Worked example: attrs01Index7 is 7, and counting from 2130837559 at position 0 gives
        // attrs01[7] = 2130837612, while attrs01Index28 gives 2130837812. Several of these values
        // recur in attrs05 and attrs41 at other positions, so an index constant from one array
        // cannot be reused on another.
        attrs01 = new int[]{2130837559, 2130837561, 2130837562, 2130837608, 2130837609, 2130837610, 2130837611,
                2130837612, 2130837613, 2130837616, 2130837621, 2130837622, 2130837633, 2130837654, 2130837655,
                2130837656, 2130837657, 2130837658, 2130837665, 2130837668, 2130837695, 2130837703, 2130837717,
                2130837724, 2130837725, 2130837773, 2130837776, 2130837803, 2130837812};
        // Each constant is assigned after its array in the same static block, so nothing in this
        // class reads a constant before its array exists.
        attrs01Index0 = 0;
        attrs01Index1 = 1;
        attrs01Index2 = 2;
        attrs01Index3 = 3;
        attrs01Index7 = 7;
        attrs01Index9 = 9;
        attrs01Index10 = 10;
        attrs01Index12 = 12;
        attrs01Index13 = 13;
        attrs01Index14 = 14;
        attrs01Index15 = 15;
        attrs01Index17 = 17;
        attrs01Index20 = 20;
        attrs01Index22 = 22;
        attrs01Index25 = 25;
        attrs01Index26 = 26;
        attrs01Index27 = 27;
        attrs01Index28 = 28;

        attrs02 = new int[]{16842931};
        attrs02Index0 = 0;

        attrs03 = new int[]{16843071};
        attrs03Index0 = 0;

        // new int[0] gives a real zero-length array rather than null, so length checks and loops
        // over attrs04 run without a null test.
        attrs04 = new int[0];

        // attrs05Index5 selects 2130837812, the same value attrs01Index28 selects in attrs01:
        // equal values sit at different positions in different arrays.
        attrs05 = new int[]{2130837559, 2130837561, 2130837591, 2130837654, 2130837776, 2130837812};
        attrs05Index0 = 0;
        attrs05Index2 = 2;
        attrs05Index3 = 3;
        attrs05Index4 = 4;
        attrs05Index5 = 5;

        attrs06 = new int[]{2130837634, 2130837666};

        attrs07 = new int[]{16842994, 2130837573, 2130837574, 2130837685, 2130837686, 2130837700, 2130837762,
                2130837763};
        attrs07Index0 = 0;
        attrs07Index1 = 1;
        attrs07Index2 = 2;
        attrs07Index3 = 3;
        attrs07Index4 = 4;
        attrs07Index5 = 5;
        attrs07Index6 = 6;
        attrs07Index7 = 7;

        attrs08 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        attrs08Index0 = 0;
        attrs08Index1 = 1;
        attrs08Index2 = 2;
        attrs08Index3 = 3;
        attrs08Index4 = 4;
        attrs08Index5 = 5;

        attrs09 = new int[]{16842960, 16843161};
        attrs09Index0 = 0;
        attrs09Index1 = 1;

        attrs10 = new int[]{16843161, 16843849, 16843850, 16843851};
        attrs10Index0 = 0;
        attrs10Index1 = 1;
        attrs10Index2 = 2;
        attrs10Index3 = 3;

        attrs11 = new int[]{16843033, 2130837768, 2130837801, 2130837802};
        attrs11Index1 = 1;
        attrs11Index2 = 2;
        attrs11Index3 = 3;

        attrs12 = new int[]{16843074, 2130837798, 2130837799, 2130837800};
        attrs12Index0 = 0;
        attrs12Index1 = 1;
        attrs12Index2 = 2;
        attrs12Index3 = 3;

        attrs13 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        attrs13Index0 = 0;
        attrs13Index1 = 1;
        attrs13Index2 = 2;
        attrs13Index3 = 3;
        attrs13Index4 = 4;
        attrs13Index5 = 5;
        attrs13Index6 = 6;

        attrs14 = new int[]{16842804, 2130837554, 2130837555, 2130837556, 2130837557, 2130837558, 2130837639,
                2130837642, 2130837670, 2130837682, 2130837782};
        attrs14Index1 = 1;
        attrs14Index2 = 2;
        attrs14Index3 = 3;
        attrs14Index4 = 4;
        attrs14Index5 = 5;
        attrs14Index6 = 6;
        attrs14Index8 = 8;
        attrs14Index9 = 9;

        // Worked example: the first row holds positions 0 to 6 and each later full row holds eight
        // more, so position 80 is the second value of the eleventh row, 2130837711, and
        // attrs15Index120 picks the final value, 2130837843.
        attrs15 = new int[]{16842839, 16842926, 2130837504, 2130837505, 2130837506, 2130837507, 2130837508,
                2130837509, 2130837510, 2130837511, 2130837512, 2130837513, 2130837514, 2130837515, 2130837516,
                2130837518, 2130837519, 2130837520, 2130837521, 2130837522, 2130837523, 2130837524, 2130837525,
                2130837526, 2130837527, 2130837528, 2130837529, 2130837530, 2130837531, 2130837532, 2130837533,
                2130837534, 2130837537, 2130837541, 2130837542, 2130837543, 2130837544, 2130837552, 2130837566,
                2130837567, 2130837568, 2130837569, 2130837570, 2130837571, 2130837576, 2130837577, 2130837587,
                2130837588, 2130837595, 2130837596, 2130837597, 2130837598, 2130837599, 2130837600, 2130837601,
                2130837602, 2130837603, 2130837605, 2130837614, 2130837618, 2130837619, 2130837620, 2130837623,
                2130837625, 2130837628, 2130837629, 2130837630, 2130837631, 2130837632, 2130837656, 2130837664,
                2130837683, 2130837684, 2130837687, 2130837688, 2130837689, 2130837690, 2130837691, 2130837692,
                2130837693, 2130837711, 2130837712, 2130837713, 2130837716, 2130837718, 2130837728, 2130837729,
                2130837730, 2130837731, 2130837755, 2130837756, 2130837757, 2130837758, 2130837765, 2130837766,
                2130837780, 2130837783, 2130837784, 2130837785, 2130837786, 2130837787, 2130837788, 2130837789,
                2130837790, 2130837791, 2130837792, 2130837813, 2130837814, 2130837815, 2130837816, 2130837832,
                2130837834, 2130837835, 2130837836, 2130837837, 2130837838, 2130837839, 2130837840, 2130837841,
                2130837842, 2130837843};
        // Constants 0 and 1 select the two smallest values, 16842839 and 16842926, which come
        // before the long run that starts at 2130837504.
        attrs15Index0 = 0;
        attrs15Index1 = 1;
        attrs15Index80 = 80;
        attrs15Index110 = 110;
        attrs15Index111 = 111;
        attrs15Index112 = 112;
        attrs15Index113 = 113;
        attrs15Index114 = 114;
        attrs15Index115 = 115;
        attrs15Index116 = 116;
        attrs15Index117 = 117;
        attrs15Index118 = 118;
        attrs15Index119 = 119;
        attrs15Index120 = 120;

        attrs16 = new int[]{2130837545};
        attrs16Index0 = 0;

        attrs17 = new int[]{16843173, 16843551, 2130837546};

        attrs18 = new int[]{16843015, 2130837578, 2130837579};
        attrs18Index0 = 0;
        attrs18Index1 = 1;
        attrs18Index2 = 2;

        attrs19 = new int[]{2130837669, 2130837770};
        // attrs20 starts with 16842931, the value that makes up all of attrs02 and also opens
        // attrs27.
        attrs20 = new int[]{16842931, 2130837676, 2130837677, 2130837678, 2130837679, 2130837680, 2130837681};
        attrs21 = new int[]{2130837549, 2130837550, 2130837565, 2130837594, 2130837626, 2130837652, 2130837764,
                2130837794};
        attrs22 = new int[]{2130837643, 2130837644, 2130837645, 2130837646, 2130837647, 2130837648};
        attrs23 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130837641, 2130837649, 2130837650,
                2130837651, 2130837821};
        attrs24 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051};
        attrs25 = new int[]{16843173, 16844052};

        attrs26 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130837622, 2130837624, 2130837699,
                2130837760};
        attrs26Index0 = 0;
        attrs26Index1 = 1;
        attrs26Index2 = 2;
        attrs26Index3 = 3;
        attrs26Index4 = 4;
        attrs26Index5 = 5;
        attrs26Index6 = 6;
        attrs26Index7 = 7;
        attrs26Index8 = 8;

        attrs27 = new int[]{16842931, 16842996, 16842997, 16843137};
        attrs27Index0 = 0;
        attrs27Index3 = 3;

        attrs28 = new int[]{16843436, 16843437};
        attrs28Index0 = 0;
        attrs28Index1 = 1;

        attrs29 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        attrs29Index0 = 0;
        attrs29Index1 = 1;
        attrs29Index2 = 2;
        attrs29Index3 = 3;
        attrs29Index4 = 4;
        attrs29Index5 = 5;

        // Counting rows of 8, 9 and 6 values, attrs30Index13 lands on 2130837517, which follows
        // 16843375 in the second row, and attrs30Index22 lands on the final value, 2130837817.
        attrs30 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
                16843234, 16843235, 16843236, 16843237, 16843375, 2130837517, 2130837535, 2130837536, 2130837547,
                2130837607, 2130837659, 2130837660, 2130837704, 2130837759, 2130837817};
        attrs30Index0 = 0;
        attrs30Index1 = 1;
        attrs30Index2 = 2;
        attrs30Index3 = 3;
        attrs30Index4 = 4;
        attrs30Index5 = 5;
        attrs30Index6 = 6;
        attrs30Index7 = 7;
        attrs30Index8 = 8;
        attrs30Index9 = 9;
        attrs30Index10 = 10;
        attrs30Index11 = 11;
        attrs30Index12 = 12;
        attrs30Index13 = 13;
        attrs30Index14 = 14;
        attrs30Index15 = 15;
        attrs30Index16 = 16;
        attrs30Index17 = 17;
        attrs30Index18 = 18;
        attrs30Index19 = 19;
        attrs30Index20 = 20;
        attrs30Index21 = 21;
        attrs30Index22 = 22;

        attrs31 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130837719,
                2130837771};
        attrs31Index1 = 1;
        attrs31Index5 = 5;
        attrs31Index7 = 7;
        attrs31Index8 = 8;

        attrs32 = new int[]{16843126, 16843465, 2130837705};
        attrs32Index0 = 0;
        attrs32Index2 = 2;

        attrs33 = new int[]{2130837769};

        attrs34 = new int[]{2130837707, 2130837710};
        attrs34Index0 = 0;
        attrs34Index1 = 1;

        // attrs35Index16 selects 2130837833, the only value on the third row.
        attrs35 = new int[]{16842970, 16843039, 16843296, 16843364, 2130837590, 2130837606, 2130837617, 2130837653,
                2130837661, 2130837675, 2130837726, 2130837727, 2130837753, 2130837754, 2130837772, 2130837777,
                2130837833};
        attrs35Index0 = 0;
        attrs35Index1 = 1;
        attrs35Index2 = 2;
        attrs35Index3 = 3;
        attrs35Index4 = 4;
        attrs35Index5 = 5;
        attrs35Index6 = 6;
        attrs35Index7 = 7;
        attrs35Index8 = 8;
        attrs35Index9 = 9;
        attrs35Index10 = 10;
        attrs35Index11 = 11;
        attrs35Index12 = 12;
        attrs35Index13 = 13;
        attrs35Index14 = 14;
        attrs35Index15 = 15;
        attrs35Index16 = 16;

        attrs36 = new int[]{16842930, 16843126, 16843131, 16843362, 2130837717};
        attrs36Index0 = 0;
        attrs36Index1 = 1;
        attrs36Index2 = 2;
        attrs36Index3 = 3;
        attrs36Index4 = 4;

        attrs37 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        attrs38 = new int[]{16843161};

        attrs39 = new int[]{16843044, 16843045, 16843074, 2130837761, 2130837767, 2130837778, 2130837779,
                2130837781, 2130837795, 2130837796, 2130837797, 2130837818, 2130837819, 2130837820};
        attrs39Index0 = 0;
        attrs39Index1 = 1;
        attrs39Index2 = 2;
        attrs39Index3 = 3;
        attrs39Index4 = 4;
        attrs39Index5 = 5;
        attrs39Index6 = 6;
        attrs39Index7 = 7;
        attrs39Index8 = 8;
        attrs39Index9 = 9;
        attrs39Index10 = 10;
        attrs39Index11 = 11;
        attrs39Index12 = 12;
        attrs39Index13 = 13;

        // attrs40Index11 and attrs40Index12 give 2130837642 and 2130837782, the values that
        // attrs14 keeps at positions 7 and 10.
        attrs40 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
                16843107, 16843108, 16843692, 2130837642, 2130837782};
        attrs40Index0 = 0;
        attrs40Index1 = 1;
        attrs40Index2 = 2;
        attrs40Index3 = 3;
        attrs40Index4 = 4;
        attrs40Index5 = 5;
        attrs40Index10 = 10;
        attrs40Index11 = 11;
        attrs40Index12 = 12;

        // Worked example: the first row fills positions 0 to 6, so attrs41Index5 selects
        // 2130837608, which attrs01 stores at position 3; attrs41Index28 selects the final value,
        // 2130837811.
        attrs41 = new int[]{16842927, 16843072, 2130837572, 2130837592, 2130837593, 2130837608, 2130837609,
                2130837610, 2130837611, 2130837612, 2130837613, 2130837695, 2130837696, 2130837698, 2130837701,
                2130837702, 2130837717, 2130837773, 2130837774, 2130837775, 2130837803, 2130837804, 2130837805,
                2130837806, 2130837807, 2130837808, 2130837809, 2130837810, 2130837811};
        attrs41Index0 = 0;
        attrs41Index2 = 2;
        attrs41Index3 = 3;
        attrs41Index4 = 4;
        attrs41Index5 = 5;
        attrs41Index6 = 6;
        attrs41Index7 = 7;
        attrs41Index8 = 8;
        attrs41Index9 = 9;
        attrs41Index10 = 10;
        attrs41Index11 = 11;
        attrs41Index12 = 12;
        attrs41Index13 = 13;
        attrs41Index14 = 14;
        attrs41Index15 = 15;
        attrs41Index16 = 16;
        attrs41Index17 = 17;
        attrs41Index18 = 18;
        attrs41Index19 = 19;
        attrs41Index20 = 20;
        attrs41Index21 = 21;
        attrs41Index22 = 22;
        attrs41Index23 = 23;
        attrs41Index24 = 24;
        attrs41Index25 = 25;
        attrs41Index26 = 26;
        attrs41Index27 = 27;
        attrs41Index28 = 28;

        attrs42 = new int[]{16842752, 16842970, 2130837708, 2130837709, 2130837793};
        attrs42Index0 = 0;
        attrs42Index4 = 4;

        attrs43 = new int[]{16842964, 2130837563, 2130837564};
        attrs43Index0 = 0;
        attrs43Index1 = 1;
        attrs43Index2 = 2;

        // attrs44 is the last array built; once the static block finishes, every blank static
        // final above has been assigned, as Java requires.
        attrs44 = new int[]{16842960, 16842994, 16842995};
        attrs44Index0 = 0;
        attrs44Index1 = 1;
        attrs44Index2 = 2;
    }

}
