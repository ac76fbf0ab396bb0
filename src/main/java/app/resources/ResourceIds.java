/*
 * Holds 135 fixed int arrays and a set of int constants that name positions inside some of them,
 * so a caller can pick an element by name instead of by a bare number. Each constant
 * ATTRS_N_INDEX_K has the value K and is paired with array ATTRS_N alone; the same value can sit
 * at different positions in different arrays, so a constant is never interchangeable across
 * arrays. The static block builds the arrays once, when the class is first initialized. The index
 * constants are compile-time constants, copied into the code that uses them. The class has no
 * methods; all of its state is these public static fields.
 */
package app.resources;

/**
 * Attribute arrays for styled views, and the position of each attribute within its array.
 */
public final class ResourceIds
{

	/**
	 * Index constants start here. They are interleaved across arrays in an order that carries no
	 * meaning, since each is an independent constant. For any ATTRS_N_INDEX_K the value is K, so
	 * this one reads ATTRS_26[8], which is 2130903208. Because these are constant variables, other
	 * classes get the literal copied in when they compile: a changed value here reaches them only
	 * after they are recompiled, and reading one does not run the static block.
	 */
	public static final int ATTRS_26_INDEX_8 = 8;
	/**
	 * Picks ATTRS_31[3], 2130903333. Named positions in ATTRS_31 are 0 to 10, 15 to 18, 20 and 22.
	 * Any other position in that 23-element array can be reached only with a literal index.
	 */
	public static final int ATTRS_31_INDEX_3 = 3;
	/**
	 * Picks ATTRS_74[4], 2130903577, the first element after the four values that ATTRS_74 shares
	 * with ATTRS_71. ATTRS_74 has ten elements, and every position 0 to 9 has a constant.
	 */
	public static final int ATTRS_74_INDEX_4 = 4;
	/**
	 * ATTRS_102 has exactly one element, 2130903752. The same value sits at ATTRS_30[1], so
	 * reaching it there needs ATTRS_30_INDEX_1, not this constant.
	 */
	public static final int ATTRS_102_INDEX_0 = 0;
	/**
	 * Picks ATTRS_122[8], 2130904001. ATTRS_122 has 26 elements, and every position from 0 to 25
	 * has a named constant.
	 */
	public static final int ATTRS_122_INDEX_8 = 8;
	/**
	 * Picks ATTRS_125[17], 2130903157, the last of a run of consecutive values that begins at
	 * position 7.
	 */
	public static final int ATTRS_125_INDEX_17 = 17;
	public static final int ATTRS_26_INDEX_9 = 9;
	public static final int ATTRS_31_INDEX_4 = 4;
	public static final int ATTRS_74_INDEX_5 = 5;
	public static final int ATTRS_122_INDEX_9 = 9;
	public static final int ATTRS_125_INDEX_18 = 18;
	public static final int ATTRS_26_INDEX_10 = 10;
	public static final int ATTRS_31_INDEX_5 = 5;
	public static final int ATTRS_74_INDEX_6 = 6;
	public static final int ATTRS_122_INDEX_10 = 10;
	public static final int ATTRS_125_INDEX_19 = 19;
	public static final int ATTRS_26_INDEX_11 = 11;
	public static final int ATTRS_31_INDEX_6 = 6;
	public static final int ATTRS_74_INDEX_7 = 7;
	public static final int ATTRS_122_INDEX_11 = 11;
	public static final int ATTRS_125_INDEX_20 = 20;
	/**
	 * ATTRS_19 has twelve elements and constants for all positions 0 to 11. This one reads
	 * 2130903106.
	 */
	public static final int ATTRS_19_INDEX_0 = 0;
	public static final int ATTRS_26_INDEX_12 = 12;
	public static final int ATTRS_31_INDEX_7 = 7;
	public static final int ATTRS_74_INDEX_8 = 8;
	public static final int ATTRS_122_INDEX_12 = 12;
	public static final int ATTRS_125_INDEX_21 = 21;
	public static final int ATTRS_19_INDEX_1 = 1;
	public static final int ATTRS_26_INDEX_13 = 13;
	public static final int ATTRS_31_INDEX_8 = 8;
	public static final int ATTRS_74_INDEX_9 = 9;
	public static final int ATTRS_122_INDEX_13 = 13;
	public static final int ATTRS_125_INDEX_22 = 22;
	public static final int ATTRS_19_INDEX_2 = 2;
	public static final int ATTRS_26_INDEX_14 = 14;
	public static final int ATTRS_31_INDEX_9 = 9;
	/**
	 * ATTRS_107 holds the single value 2130903133, so 0 is its only valid position.
	 */
	public static final int ATTRS_107_INDEX_0 = 0;
	public static final int ATTRS_122_INDEX_14 = 14;
	public static final int ATTRS_125_INDEX_23 = 23;
	public static final int ATTRS_19_INDEX_3 = 3;
	public static final int ATTRS_26_INDEX_15 = 15;
	public static final int ATTRS_31_INDEX_10 = 10;
	public static final int ATTRS_122_INDEX_15 = 15;
	public static final int ATTRS_125_INDEX_24 = 24;
	public static final int ATTRS_19_INDEX_4 = 4;
	public static final int ATTRS_26_INDEX_16 = 16;
	/**
	 * Numbering here jumps from 10 to 15. Positions 11 to 14 of ATTRS_31 (2130903444, 2130903451,
	 * 2130903516, 2130903767) have no names. This constant reads 2130903905.
	 */
	public static final int ATTRS_31_INDEX_15 = 15;
	/**
	 * ATTRS_76, ATTRS_78 and ATTRS_120 all contain 2130904169, at positions 2, 1 and 0
	 * respectively. Applying ATTRS_78_INDEX_1 to ATTRS_76 would therefore return 2130903198, not
	 * 2130904169. Each constant must be used only with the array named in its prefix.
	 */
	public static final int ATTRS_76_INDEX_0 = 0;
	public static final int ATTRS_122_INDEX_16 = 16;
	public static final int ATTRS_125_INDEX_25 = 25;
	public static final int ATTRS_19_INDEX_5 = 5;
	public static final int ATTRS_26_INDEX_17 = 17;
	public static final int ATTRS_31_INDEX_16 = 16;
	public static final int ATTRS_76_INDEX_1 = 1;
	/**
	 * ATTRS_109 has ten elements, all named. Its values run from 2130903337 to 2130903347 but
	 * leave out 2130903342, so position 5 holds 2130903343. A position cannot be worked out from
	 * the difference between values.
	 */
	public static final int ATTRS_109_INDEX_0 = 0;
	public static final int ATTRS_122_INDEX_17 = 17;
	public static final int ATTRS_125_INDEX_26 = 26;
	public static final int ATTRS_19_INDEX_6 = 6;
	public static final int ATTRS_26_INDEX_18 = 18;
	public static final int ATTRS_31_INDEX_17 = 17;
	public static final int ATTRS_76_INDEX_2 = 2;
	public static final int ATTRS_109_INDEX_1 = 1;
	public static final int ATTRS_122_INDEX_18 = 18;
	public static final int ATTRS_125_INDEX_27 = 27;
	public static final int ATTRS_19_INDEX_7 = 7;
	public static final int ATTRS_26_INDEX_19 = 19;
	public static final int ATTRS_31_INDEX_18 = 18;
	/**
	 * Picks ATTRS_70[0], 16843296. That value also appears at ATTRS_108[2], which has no named
	 * positions.
	 */
	public static final int ATTRS_70_INDEX_0 = 0;
	public static final int ATTRS_109_INDEX_2 = 2;
	public static final int ATTRS_122_INDEX_19 = 19;
	public static final int ATTRS_125_INDEX_28 = 28;
	public static final int ATTRS_19_INDEX_8 = 8;
	public static final int ATTRS_26_INDEX_20 = 20;
	/**
	 * Picks ATTRS_31[20], 2130904113. Position 19 (2130904112) and position 21 (2130904121) are
	 * unnamed.
	 */
	public static final int ATTRS_31_INDEX_20 = 20;
	public static final int ATTRS_70_INDEX_1 = 1;
	public static final int ATTRS_109_INDEX_3 = 3;
	public static final int ATTRS_122_INDEX_20 = 20;
	public static final int ATTRS_125_INDEX_29 = 29;
	public static final int ATTRS_19_INDEX_9 = 9;
	public static final int ATTRS_26_INDEX_21 = 21;
	/**
	 * The highest named position in ATTRS_31 and also its last element, 2130904125, because the
	 * array holds 23 values. An index of 23 would throw ArrayIndexOutOfBoundsException.
	 */
	public static final int ATTRS_31_INDEX_22 = 22;
	public static final int ATTRS_70_INDEX_2 = 2;
	/**
	 * Picks ATTRS_78[0], 2130903171, the same value as ATTRS_76[0]. ATTRS_78 equals ATTRS_76 with
	 * the middle element removed, so only position 0 lines up between the two.
	 */
	public static final int ATTRS_78_INDEX_0 = 0;
	public static final int ATTRS_109_INDEX_4 = 4;
	public static final int ATTRS_122_INDEX_21 = 21;
	public static final int ATTRS_125_INDEX_30 = 30;
	public static final int ATTRS_19_INDEX_10 = 10;
	public static final int ATTRS_26_INDEX_22 = 22;
	public static final int ATTRS_78_INDEX_1 = 1;
	public static final int ATTRS_109_INDEX_5 = 5;
	public static final int ATTRS_122_INDEX_22 = 22;
	public static final int ATTRS_125_INDEX_31 = 31;
	public static final int ATTRS_19_INDEX_11 = 11;
	public static final int ATTRS_26_INDEX_23 = 23;
	/**
	 * ATTRS_32 holds two values, 2130903624 and 2130903625, and both positions are named.
	 */
	public static final int ATTRS_32_INDEX_0 = 0;
	/**
	 * Picks ATTRS_71[0], 16842964. The same value opens ATTRS_11 and ATTRS_133.
	 */
	public static final int ATTRS_71_INDEX_0 = 0;
	public static final int ATTRS_109_INDEX_6 = 6;
	public static final int ATTRS_122_INDEX_23 = 23;
	public static final int ATTRS_125_INDEX_32 = 32;
	public static final int ATTRS_26_INDEX_24 = 24;
	public static final int ATTRS_32_INDEX_1 = 1;
	public static final int ATTRS_71_INDEX_1 = 1;
	/**
	 * ATTRS_79 holds the pair 2130903919, 2130903922. The same pair sits side by side in ATTRS_23
	 * (20, 21), ATTRS_26 (37, 38), ATTRS_71 (17, 18) and ATTRS_125 (57, 58). In those arrays only
	 * ATTRS_23_INDEX_20 and ATTRS_26_INDEX_37 name either one.
	 */
	public static final int ATTRS_79_INDEX_0 = 0;
	public static final int ATTRS_109_INDEX_7 = 7;
	public static final int ATTRS_122_INDEX_24 = 24;
	public static final int ATTRS_125_INDEX_33 = 33;
	public static final int ATTRS_26_INDEX_25 = 25;
	public static final int ATTRS_71_INDEX_2 = 2;
	public static final int ATTRS_79_INDEX_1 = 1;
	public static final int ATTRS_109_INDEX_8 = 8;
	public static final int ATTRS_122_INDEX_25 = 25;
	public static final int ATTRS_125_INDEX_34 = 34;
	public static final int ATTRS_26_INDEX_26 = 26;
	public static final int ATTRS_71_INDEX_3 = 3;
	public static final int ATTRS_109_INDEX_9 = 9;
	public static final int ATTRS_125_INDEX_35 = 35;
	public static final int ATTRS_26_INDEX_27 = 27;
	public static final int ATTRS_71_INDEX_4 = 4;
	/**
	 * ATTRS_80 and ATTRS_81 differ only at position 0 (16843958 against 16842804). Their INDEX_1
	 * and INDEX_2 constants therefore reach the same values, 16844159 and 2130903693.
	 */
	public static final int ATTRS_80_INDEX_0 = 0;
	public static final int ATTRS_123_INDEX_0 = 0;
	public static final int ATTRS_125_INDEX_36 = 36;
	/**
	 * Picks ATTRS_23[0], 16843039. That value opens ATTRS_113 as well.
	 */
	public static final int ATTRS_23_INDEX_0 = 0;
	public static final int ATTRS_26_INDEX_28 = 28;
	public static final int ATTRS_71_INDEX_5 = 5;
	public static final int ATTRS_80_INDEX_1 = 1;
	public static final int ATTRS_123_INDEX_1 = 1;
	public static final int ATTRS_125_INDEX_37 = 37;
	public static final int ATTRS_23_INDEX_1 = 1;
	public static final int ATTRS_26_INDEX_29 = 29;
	public static final int ATTRS_71_INDEX_6 = 6;
	public static final int ATTRS_80_INDEX_2 = 2;
	public static final int ATTRS_123_INDEX_2 = 2;
	public static final int ATTRS_125_INDEX_38 = 38;
	public static final int ATTRS_23_INDEX_2 = 2;
	public static final int ATTRS_26_INDEX_30 = 30;
	public static final int ATTRS_71_INDEX_7 = 7;
	public static final int ATTRS_123_INDEX_3 = 3;
	public static final int ATTRS_125_INDEX_39 = 39;
	public static final int ATTRS_23_INDEX_3 = 3;
	public static final int ATTRS_26_INDEX_31 = 31;
	public static final int ATTRS_71_INDEX_8 = 8;
	/**
	 * Picks ATTRS_81[0], 16842804. The same value is at position 0 of ATTRS_16, ATTRS_17,
	 * ATTRS_26, ATTRS_126 and ATTRS_128.
	 */
	public static final int ATTRS_81_INDEX_0 = 0;
	/**
	 * ATTRS_113 has eight elements, all named. Position 7 reads 2130903762, and position 6 reads
	 * 2130903412, a value found in several other arrays at other positions.
	 */
	public static final int ATTRS_113_INDEX_0 = 0;
	public static final int ATTRS_123_INDEX_4 = 4;
	public static final int ATTRS_125_INDEX_40 = 40;
	public static final int ATTRS_23_INDEX_4 = 4;
	public static final int ATTRS_26_INDEX_32 = 32;
	public static final int ATTRS_71_INDEX_9 = 9;
	public static final int ATTRS_81_INDEX_1 = 1;
	public static final int ATTRS_113_INDEX_1 = 1;
	public static final int ATTRS_123_INDEX_5 = 5;
	public static final int ATTRS_125_INDEX_41 = 41;
	public static final int ATTRS_23_INDEX_5 = 5;
	public static final int ATTRS_26_INDEX_33 = 33;
	public static final int ATTRS_71_INDEX_10 = 10;
	public static final int ATTRS_81_INDEX_2 = 2;
	public static final int ATTRS_113_INDEX_2 = 2;
	public static final int ATTRS_123_INDEX_6 = 6;
	public static final int ATTRS_125_INDEX_42 = 42;
	public static final int ATTRS_23_INDEX_6 = 6;
	public static final int ATTRS_26_INDEX_34 = 34;
	public static final int ATTRS_71_INDEX_11 = 11;
	public static final int ATTRS_113_INDEX_3 = 3;
	public static final int ATTRS_123_INDEX_7 = 7;
	public static final int ATTRS_125_INDEX_43 = 43;
	public static final int ATTRS_23_INDEX_7 = 7;
	public static final int ATTRS_26_INDEX_35 = 35;
	public static final int ATTRS_71_INDEX_12 = 12;
	public static final int ATTRS_113_INDEX_4 = 4;
	public static final int ATTRS_123_INDEX_8 = 8;
	public static final int ATTRS_125_INDEX_44 = 44;
	public static final int ATTRS_23_INDEX_8 = 8;
	public static final int ATTRS_26_INDEX_36 = 36;
	public static final int ATTRS_71_INDEX_13 = 13;
	/**
	 * ATTRS_83 has five elements, all named, from 2130903715 at 0 to 2130904111 at 4.
	 */
	public static final int ATTRS_83_INDEX_0 = 0;
	public static final int ATTRS_113_INDEX_5 = 5;
	public static final int ATTRS_123_INDEX_9 = 9;
	public static final int ATTRS_125_INDEX_45 = 45;
	public static final int ATTRS_23_INDEX_9 = 9;
	public static final int ATTRS_26_INDEX_37 = 37;
	public static final int ATTRS_71_INDEX_14 = 14;
	public static final int ATTRS_83_INDEX_1 = 1;
	public static final int ATTRS_113_INDEX_6 = 6;
	public static final int ATTRS_123_INDEX_10 = 10;
	public static final int ATTRS_125_INDEX_46 = 46;
	public static final int ATTRS_23_INDEX_10 = 10;
	/**
	 * Numbering skips 38 here. Position 38 of ATTRS_26 holds 2130903922 and has no name. This
	 * constant reads 2130903929.
	 */
	public static final int ATTRS_26_INDEX_39 = 39;
	/**
	 * Picks ATTRS_45[0], 2130903126. ATTRS_47 holds only that same value, so ATTRS_47_INDEX_0
	 * reaches the identical number from a different array.
	 */
	public static final int ATTRS_45_INDEX_0 = 0;
	public static final int ATTRS_71_INDEX_15 = 15;
	public static final int ATTRS_83_INDEX_2 = 2;
	public static final int ATTRS_113_INDEX_7 = 7;
	/**
	 * Picks ATTRS_123[12], 2130903499. Position 11, holding 16844165, has no constant.
	 */
	public static final int ATTRS_123_INDEX_12 = 12;
	public static final int ATTRS_125_INDEX_47 = 47;
	public static final int ATTRS_23_INDEX_11 = 11;
	public static final int ATTRS_26_INDEX_40 = 40;
	public static final int ATTRS_45_INDEX_1 = 1;
	public static final int ATTRS_71_INDEX_16 = 16;
	public static final int ATTRS_83_INDEX_3 = 3;
	/**
	 * Picks ATTRS_123[14], 2130904025. ATTRS_123 has 16 elements, and positions 11, 13 and 15 are
	 * unnamed.
	 */
	public static final int ATTRS_123_INDEX_14 = 14;
	public static final int ATTRS_125_INDEX_48 = 48;
	public static final int ATTRS_23_INDEX_12 = 12;
	public static final int ATTRS_26_INDEX_41 = 41;
	/**
	 * Picks ATTRS_71[19], 2130903972. Positions 17 and 18 of ATTRS_71 have no names.
	 */
	public static final int ATTRS_71_INDEX_19 = 19;
	public static final int ATTRS_83_INDEX_4 = 4;
	public static final int ATTRS_125_INDEX_49 = 49;
	public static final int ATTRS_23_INDEX_13 = 13;
	public static final int ATTRS_71_INDEX_20 = 20;
	/**
	 * ATTRS_124 is a one-element array holding 2130904075.
	 */
	public static final int ATTRS_124_INDEX_0 = 0;
	public static final int ATTRS_125_INDEX_50 = 50;
	public static final int ATTRS_23_INDEX_14 = 14;
	/**
	 * ATTRS_27 has seven elements, all named, beginning with 2130903206.
	 */
	public static final int ATTRS_27_INDEX_0 = 0;
	/**
	 * ATTRS_47 has length 1, so 0 is its only valid index.
	 */
	public static final int ATTRS_47_INDEX_0 = 0;
	public static final int ATTRS_125_INDEX_51 = 51;
	public static final int ATTRS_23_INDEX_15 = 15;
	public static final int ATTRS_27_INDEX_1 = 1;
	/**
	 * Picks ATTRS_72[0], 2130903205. ATTRS_72[1] and ATTRS_72[2] hold 2130903916 and 2130903938,
	 * which sit at ATTRS_27[4] and ATTRS_27[6]. The same value is reached by different numbers in
	 * each array.
	 */
	public static final int ATTRS_72_INDEX_0 = 0;
	/**
	 * Picks ATTRS_125[0], 16842766. That value also opens ATTRS_46, ATTRS_84 and ATTRS_111.
	 */
	public static final int ATTRS_125_INDEX_0 = 0;
	public static final int ATTRS_125_INDEX_52 = 52;
	public static final int ATTRS_23_INDEX_16 = 16;
	public static final int ATTRS_27_INDEX_2 = 2;
	public static final int ATTRS_48_INDEX_0 = 0;
	public static final int ATTRS_72_INDEX_1 = 1;
	public static final int ATTRS_125_INDEX_1 = 1;
	public static final int ATTRS_125_INDEX_53 = 53;
	/**
	 * ATTRS_11 has eight elements, all named. ATTRS_11_INDEX_3 reads 2130903412, which is the sole
	 * element of ATTRS_43 and appears at ATTRS_21[1] and ATTRS_113[6].
	 */
	public static final int ATTRS_11_INDEX_0 = 0;
	public static final int ATTRS_23_INDEX_17 = 17;
	public static final int ATTRS_27_INDEX_3 = 3;
	public static final int ATTRS_48_INDEX_1 = 1;
	public static final int ATTRS_72_INDEX_2 = 2;
	public static final int ATTRS_125_INDEX_2 = 2;
	public static final int ATTRS_125_INDEX_54 = 54;
	public static final int ATTRS_11_INDEX_1 = 1;
	public static final int ATTRS_23_INDEX_18 = 18;
	public static final int ATTRS_27_INDEX_4 = 4;
	/**
	 * ATTRS_120 holds only 2130904169, the value that also closes ATTRS_76 and ATTRS_78.
	 */
	public static final int ATTRS_120_INDEX_0 = 0;
	public static final int ATTRS_125_INDEX_3 = 3;
	public static final int ATTRS_125_INDEX_55 = 55;
	public static final int ATTRS_11_INDEX_2 = 2;
	/**
	 * Picks ATTRS_23[19], 2130903842.
	 */
	public static final int ATTRS_23_INDEX_19 = 19;
	public static final int ATTRS_27_INDEX_5 = 5;
	/**
	 * ATTRS_73 has ten elements, but no constant names position 0 (16843277) or position 5
	 * (2130903823). This one reads 2130903367.
	 */
	public static final int ATTRS_73_INDEX_1 = 1;
	public static final int ATTRS_125_INDEX_4 = 4;
	public static final int ATTRS_125_INDEX_56 = 56;
	public static final int ATTRS_11_INDEX_3 = 3;
	/**
	 * The highest named position in ATTRS_23, reading 2130903919. The array has 22 elements, so
	 * position 21 (2130903922) has no constant.
	 */
	public static final int ATTRS_23_INDEX_20 = 20;
	public static final int ATTRS_27_INDEX_6 = 6;
	public static final int ATTRS_73_INDEX_2 = 2;
	/**
	 * ATTRS_121 holds three values, 16842754, 16842994 and 16843087, and all three positions are
	 * named.
	 */
	public static final int ATTRS_121_INDEX_0 = 0;
	public static final int ATTRS_125_INDEX_5 = 5;
	/**
	 * Numbering jumps from 56 to 59. Positions 57 and 58 of ATTRS_125 (2130903919, 2130903922) are
	 * unnamed. This constant reads 2130903958.
	 */
	public static final int ATTRS_125_INDEX_59 = 59;
	public static final int ATTRS_11_INDEX_4 = 4;
	/**
	 * ATTRS_51 has three elements, all named, starting with 16843017.
	 */
	public static final int ATTRS_51_INDEX_0 = 0;
	public static final int ATTRS_73_INDEX_3 = 3;
	public static final int ATTRS_121_INDEX_1 = 1;
	public static final int ATTRS_125_INDEX_6 = 6;
	public static final int ATTRS_125_INDEX_60 = 60;
	public static final int ATTRS_11_INDEX_5 = 5;
	public static final int ATTRS_51_INDEX_1 = 1;
	public static final int ATTRS_73_INDEX_4 = 4;
	public static final int ATTRS_121_INDEX_2 = 2;
	public static final int ATTRS_125_INDEX_7 = 7;
	public static final int ATTRS_125_INDEX_61 = 61;
	public static final int ATTRS_11_INDEX_6 = 6;
	/**
	 * ATTRS_29 holds 2130903246 and 2130903249, both named.
	 */
	public static final int ATTRS_29_INDEX_0 = 0;
	public static final int ATTRS_51_INDEX_2 = 2;
	public static final int ATTRS_73_INDEX_6 = 6;
	public static final int ATTRS_125_INDEX_8 = 8;
	public static final int ATTRS_125_INDEX_62 = 62;
	public static final int ATTRS_11_INDEX_7 = 7;
	/**
	 * Picks ATTRS_26[0], 16842804. ATTRS_26 has 42 elements.
	 */
	public static final int ATTRS_26_INDEX_0 = 0;
	public static final int ATTRS_29_INDEX_1 = 1;
	public static final int ATTRS_73_INDEX_7 = 7;
	/**
	 * Picks ATTRS_122[0], 2130903993. Values in ATTRS_122 ascend, so a value inserted in order
	 * would shift every later position and its constant.
	 */
	public static final int ATTRS_122_INDEX_0 = 0;
	public static final int ATTRS_125_INDEX_9 = 9;
	public static final int ATTRS_125_INDEX_63 = 63;
	public static final int ATTRS_26_INDEX_1 = 1;
	public static final int ATTRS_73_INDEX_8 = 8;
	public static final int ATTRS_122_INDEX_1 = 1;
	public static final int ATTRS_125_INDEX_10 = 10;
	public static final int ATTRS_125_INDEX_64 = 64;
	public static final int ATTRS_26_INDEX_2 = 2;
	/**
	 * ATTRS_30 has three elements, all named. Its middle value, 2130903752, is the whole of
	 * ATTRS_102.
	 */
	public static final int ATTRS_30_INDEX_0 = 0;
	public static final int ATTRS_73_INDEX_9 = 9;
	public static final int ATTRS_122_INDEX_2 = 2;
	public static final int ATTRS_125_INDEX_11 = 11;
	public static final int ATTRS_125_INDEX_65 = 65;
	/**
	 * ATTRS_13 holds 2130903686, 2130903687 and 2130903688, and all three positions are named.
	 */
	public static final int ATTRS_13_INDEX_0 = 0;
	public static final int ATTRS_26_INDEX_3 = 3;
	public static final int ATTRS_30_INDEX_1 = 1;
	public static final int ATTRS_122_INDEX_3 = 3;
	public static final int ATTRS_125_INDEX_12 = 12;
	/**
	 * The last position of ATTRS_125, which has 67 elements, reading 2130903987.
	 */
	public static final int ATTRS_125_INDEX_66 = 66;
	public static final int ATTRS_13_INDEX_1 = 1;
	public static final int ATTRS_26_INDEX_4 = 4;
	public static final int ATTRS_30_INDEX_2 = 2;
	/**
	 * ATTRS_74[0..3] and ATTRS_71[1..4] hold the same four values, 16843191 to 16843194. As a
	 * result, 16843191 is reached with ATTRS_74_INDEX_0 but with ATTRS_71_INDEX_1.
	 */
	public static final int ATTRS_74_INDEX_0 = 0;
	public static final int ATTRS_122_INDEX_4 = 4;
	public static final int ATTRS_125_INDEX_13 = 13;
	public static final int ATTRS_13_INDEX_2 = 2;
	public static final int ATTRS_26_INDEX_5 = 5;
	public static final int ATTRS_74_INDEX_1 = 1;
	public static final int ATTRS_122_INDEX_5 = 5;
	public static final int ATTRS_125_INDEX_14 = 14;
	/**
	 * ATTRS_126 has three elements, all named, beginning with 16842804.
	 */
	public static final int ATTRS_126_INDEX_0 = 0;
	public static final int ATTRS_26_INDEX_6 = 6;
	/**
	 * Picks ATTRS_31[0], 2130903261.
	 */
	public static final int ATTRS_31_INDEX_0 = 0;
	public static final int ATTRS_74_INDEX_2 = 2;
	public static final int ATTRS_122_INDEX_6 = 6;
	public static final int ATTRS_125_INDEX_15 = 15;
	public static final int ATTRS_126_INDEX_1 = 1;
	public static final int ATTRS_26_INDEX_7 = 7;
	public static final int ATTRS_31_INDEX_1 = 1;
	public static final int ATTRS_74_INDEX_3 = 3;
	public static final int ATTRS_122_INDEX_7 = 7;
	public static final int ATTRS_125_INDEX_16 = 16;
	/**
	 * Last index constant. Each one checked lies within the bounds of its array, so none of them
	 * throws on the array it names.
	 */
	public static final int ATTRS_126_INDEX_2 = 2;
	/**
	 * Array fields start here. final fixes only the reference. The contents of each array are
	 * shared by every reader, so a write to any element would be seen everywhere. Reading any of
	 * these fields initializes the class, which builds all 135 arrays at once.
	 */
	public static final int[] ATTRS_1;
	public static final int[] ATTRS_2;
	public static final int[] ATTRS_3;
	public static final int[] ATTRS_4;
	public static final int[] ATTRS_5;
	public static final int[] ATTRS_6;
	public static final int[] ATTRS_7;
	public static final int[] ATTRS_8;
	public static final int[] ATTRS_9;
	public static final int[] ATTRS_10;
	public static final int[] ATTRS_11;
	public static final int[] ATTRS_12;
	public static final int[] ATTRS_13;
	public static final int[] ATTRS_14;
	public static final int[] ATTRS_15;
	public static final int[] ATTRS_16;
	public static final int[] ATTRS_17;
	public static final int[] ATTRS_18;
	public static final int[] ATTRS_19;
	public static final int[] ATTRS_20;
	public static final int[] ATTRS_21;
	public static final int[] ATTRS_22;
	public static final int[] ATTRS_23;
	public static final int[] ATTRS_24;
	public static final int[] ATTRS_25;
	public static final int[] ATTRS_26;
	public static final int[] ATTRS_27;
	public static final int[] ATTRS_28;
	public static final int[] ATTRS_29;
	public static final int[] ATTRS_30;
	public static final int[] ATTRS_31;
	public static final int[] ATTRS_32;
	public static final int[] ATTRS_33;
	public static final int[] ATTRS_34;
	public static final int[] ATTRS_35;
	public static final int[] ATTRS_36;
	public static final int[] ATTRS_37;
	public static final int[] ATTRS_38;
	public static final int[] ATTRS_39;
	public static final int[] ATTRS_40;
	public static final int[] ATTRS_41;
	public static final int[] ATTRS_42;
	public static final int[] ATTRS_43;
	public static final int[] ATTRS_44;
	public static final int[] ATTRS_45;
	public static final int[] ATTRS_46;
	public static final int[] ATTRS_47;
	public static final int[] ATTRS_48;
	public static final int[] ATTRS_49;
	public static final int[] ATTRS_50;
	public static final int[] ATTRS_51;
	public static final int[] ATTRS_52;
	public static final int[] ATTRS_53;
	public static final int[] ATTRS_54;
	public static final int[] ATTRS_55;
	public static final int[] ATTRS_56;
	public static final int[] ATTRS_57;
	public static final int[] ATTRS_58;
	public static final int[] ATTRS_59;
	public static final int[] ATTRS_60;
	public static final int[] ATTRS_61;
	public static final int[] ATTRS_62;
	public static final int[] ATTRS_63;
	public static final int[] ATTRS_64;
	public static final int[] ATTRS_65;
	public static final int[] ATTRS_66;
	public static final int[] ATTRS_67;
	public static final int[] ATTRS_68;
	public static final int[] ATTRS_69;
	public static final int[] ATTRS_70;
	public static final int[] ATTRS_71;
	public static final int[] ATTRS_72;
	public static final int[] ATTRS_73;
	public static final int[] ATTRS_74;
	public static final int[] ATTRS_75;
	public static final int[] ATTRS_76;
	public static final int[] ATTRS_77;
	public static final int[] ATTRS_78;
	public static final int[] ATTRS_79;
	public static final int[] ATTRS_80;
	public static final int[] ATTRS_81;
	public static final int[] ATTRS_82;
	public static final int[] ATTRS_83;
	public static final int[] ATTRS_84;
	public static final int[] ATTRS_85;
	public static final int[] ATTRS_86;
	public static final int[] ATTRS_87;
	public static final int[] ATTRS_88;
	public static final int[] ATTRS_89;
	public static final int[] ATTRS_90;
	public static final int[] ATTRS_91;
	public static final int[] ATTRS_92;
	public static final int[] ATTRS_93;
	public static final int[] ATTRS_94;
	public static final int[] ATTRS_95;
	public static final int[] ATTRS_96;
	public static final int[] ATTRS_97;
	public static final int[] ATTRS_98;
	public static final int[] ATTRS_99;
	public static final int[] ATTRS_100;
	public static final int[] ATTRS_101;
	public static final int[] ATTRS_102;
	public static final int[] ATTRS_103;
	public static final int[] ATTRS_104;
	public static final int[] ATTRS_105;
	public static final int[] ATTRS_106;
	public static final int[] ATTRS_107;
	public static final int[] ATTRS_108;
	public static final int[] ATTRS_109;
	public static final int[] ATTRS_110;
	public static final int[] ATTRS_111;
	public static final int[] ATTRS_112;
	public static final int[] ATTRS_113;
	public static final int[] ATTRS_114;
	public static final int[] ATTRS_115;
	public static final int[] ATTRS_116;
	public static final int[] ATTRS_117;
	public static final int[] ATTRS_118;
	public static final int[] ATTRS_119;
	public static final int[] ATTRS_120;
	public static final int[] ATTRS_121;
	public static final int[] ATTRS_122;
	public static final int[] ATTRS_123;
	public static final int[] ATTRS_124;
	public static final int[] ATTRS_125;
	public static final int[] ATTRS_126;
	public static final int[] ATTRS_127;
	public static final int[] ATTRS_128;
	public static final int[] ATTRS_129;
	public static final int[] ATTRS_130;
	public static final int[] ATTRS_131;
	public static final int[] ATTRS_132;
	public static final int[] ATTRS_133;
	public static final int[] ATTRS_134;
	public static final int[] ATTRS_135;

	/**
	 * Runs once, when the class is first initialized, and assigns the arrays in textual order.
	 * Each new int[] makes a distinct object, so arrays with equal contents are still not == to
	 * one another.
	 */
	static 
	{
		// ATTRS_1 has 29 elements and no named positions, so any element lookup uses a literal
		// index.
		ATTRS_1 = (new int[] {
			2130903105, 2130903112, 2130903113, 2130903320, 2130903321, 2130903322, 2130903323, 2130903324,
			2130903325, 2130903363, 2130903380, 2130903381, 2130903412, 2130903527, 2130903534, 2130903540,
			2130903541, 2130903545, 2130903564, 2130903585, 2130903714, 2130903818, 2130903867, 2130903874,
			2130903875, 2130903980, 2130903984, 2130904110, 2130904124
		});
		ATTRS_2 = (new int[] {
			16842931
		});
		ATTRS_3 = (new int[] {
			16843071
		});
		// ATTRS_4 has length zero. Every index throws ArrayIndexOutOfBoundsException, and a loop
		// over it runs no iterations.
		ATTRS_4 = (new int[0]);
		ATTRS_5 = (new int[] {
			2130903105, 2130903112, 2130903257, 2130903527, 2130903984, 2130904124
		});
		ATTRS_6 = (new int[] {
			2130903434, 2130903570
		});
		ATTRS_7 = (new int[] {
			16842994, 2130903166, 2130903167, 2130903702, 2130903703, 2130903814, 2130903932, 2130903936
		});
		// ATTRS_8 has the same six values, in the same order, as ATTRS_116. Arrays.equals reports
		// the two as equal, while == does not.
		ATTRS_8 = (new int[] {
			16843036, 16843156, 16843157, 16843158, 16843532, 16843533
		});
		ATTRS_9 = (new int[] {
			16842960, 16843161
		});
		ATTRS_10 = (new int[] {
			16843161, 16843849, 16843850, 16843851
		});
		ATTRS_11 = (new int[] {
			16842964, 16843919, 16844096, 2130903412, 2130903435, 2130903690, 2130903691, 2130903970
		});
		ATTRS_12 = (new int[] {
			2130903964, 2130903965, 2130903967, 2130903968
		});
		ATTRS_13 = (new int[] {
			2130903686, 2130903687, 2130903688
		});
		ATTRS_14 = (new int[] {
			16843033, 2130903955, 2130904108, 2130904109
		});
		ATTRS_15 = (new int[] {
			16843074, 2130904104, 2130904105, 2130904106
		});
		ATTRS_16 = (new int[] {
			16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
		});
		ATTRS_17 = (new int[] {
			16842804, 2130903099, 2130903100, 2130903101, 2130903102, 2130903103, 2130903393, 2130903394,
			2130903395, 2130903396, 2130903398, 2130903399, 2130903400, 2130903401, 2130903416, 2130903468,
			2130903499, 2130903508, 2130903611, 2130903693, 2130904025, 2130904080
		});
		// ATTRS_18 is the largest array here and has no named positions.
		ATTRS_18 = (new int[] {
			16842839, 16842926, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047,
			2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903056,
			2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064,
			2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072,
			2130903073, 2130903074, 2130903078, 2130903079, 2130903080, 2130903081, 2130903082, 2130903098,
			2130903141, 2130903159, 2130903160, 2130903161, 2130903162, 2130903163, 2130903169, 2130903170,
			2130903204, 2130903214, 2130903270, 2130903271, 2130903272, 2130903274, 2130903275, 2130903276,
			2130903277, 2130903294, 2130903296, 2130903307, 2130903335, 2130903377, 2130903378, 2130903379,
			2130903383, 2130903388, 2130903405, 2130903406, 2130903409, 2130903410, 2130903411, 2130903540,
			2130903558, 2130903698, 2130903699, 2130903700, 2130903701, 2130903704, 2130903705, 2130903706,
			2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712, 2130903844, 2130903845,
			2130903846, 2130903866, 2130903868, 2130903882, 2130903885, 2130903886, 2130903887, 2130903910,
			2130903911, 2130903912, 2130903913, 2130903947, 2130903948, 2130903991, 2130904048, 2130904050,
			2130904051, 2130904052, 2130904054, 2130904055, 2130904056, 2130904057, 2130904068, 2130904069,
			2130904126, 2130904127, 2130904129, 2130904130, 2130904174, 2130904194, 2130904195, 2130904196,
			2130904197, 2130904198, 2130904199, 2130904200, 2130904201, 2130904202, 2130904203
		});
		ATTRS_19 = (new int[] {
			2130903106, 2130903116, 2130903117, 2130903119, 2130903120, 2130903121, 2130903542, 2130903543,
			2130903764, 2130903824, 2130904172, 2130904173
		});
		ATTRS_20 = (new int[] {
			16843065, 2130903532, 2130903565, 2130903775, 2130903925, 2130903927, 2130904139, 2130904142,
			2130904144
		});
		ATTRS_21 = (new int[] {
			2130903114, 2130903412, 2130903452, 2130903453, 2130903454, 2130903455, 2130903456, 2130903535,
			2130903817, 2130903836, 2130903838, 2130903839
		});
		ATTRS_22 = (new int[] {
			16843072, 2130903579
		});
		// ATTRS_23 has 22 elements. As traced above, positions 0 to 20 are named and position 21
		// is not.
		ATTRS_23 = (new int[] {
			16843039, 16843040, 16843840, 2130903114, 2130903128, 2130903129, 2130903130, 2130903131,
			2130903132, 2130903134, 2130903135, 2130903136, 2130903521, 2130903721, 2130903722, 2130903723,
			2130903836, 2130903838, 2130903839, 2130903842, 2130903919, 2130903922
		});
		ATTRS_24 = (new int[] {
			2130903083
		});
		ATTRS_25 = (new int[] {
			16843071, 16843072, 2130903180, 2130903181, 2130903182, 2130903184, 2130903185, 2130903186,
			2130903326, 2130903327, 2130903329, 2130903330, 2130903332
		});
		// ATTRS_26 has 42 elements, with every position named except 38.
		ATTRS_26 = (new int[] {
			16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903207, 2130903208,
			2130903212, 2130903213, 2130903215, 2130903216, 2130903217, 2130903219, 2130903220, 2130903221,
			2130903222, 2130903223, 2130903224, 2130903225, 2130903230, 2130903231, 2130903232, 2130903234,
			2130903250, 2130903251, 2130903252, 2130903253, 2130903254, 2130903255, 2130903256, 2130903426,
			2130903533, 2130903546, 2130903550, 2130903898, 2130903919, 2130903922, 2130903929, 2130904070,
			2130904085
		});
		ATTRS_27 = (new int[] {
			2130903206, 2130903226, 2130903227, 2130903228, 2130903916, 2130903937, 2130903938
		});
		ATTRS_28 = (new int[] {
			2130903566, 2130903568, 2130903569
		});
		ATTRS_29 = (new int[] {
			2130903246, 2130903249
		});
		ATTRS_30 = (new int[] {
			2130903247, 2130903752, 2130903917
		});
		// ATTRS_31 has 23 elements. Inserting a value at its front would shift everything, so
		// ATTRS_31_INDEX_22 would then read what is now at position 21.
		ATTRS_31 = (new int[] {
			2130903261, 2130903262, 2130903263, 2130903333, 2130903437, 2130903438, 2130903439, 2130903440,
			2130903441, 2130903442, 2130903443, 2130903444, 2130903451, 2130903516, 2130903767, 2130903905,
			2130903907, 2130903971, 2130904110, 2130904112, 2130904113, 2130904121, 2130904125
		});
		ATTRS_32 = (new int[] {
			2130903624, 2130903625
		});
		ATTRS_33 = (new int[] {
			16843173, 16843551, 16844359, 2130903084, 2130903607
		});
		ATTRS_34 = (new int[] {
			16843015, 2130903164, 2130903171, 2130903172
		});
		// ATTRS_35, ATTRS_36, ATTRS_38 and ATTRS_63 share long runs of values but differ in length
		// and content, and none has named positions.
		ATTRS_35 = (new int[] {
			16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
			16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
			16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903088, 2130903089,
			2130903123, 2130903124, 2130903125, 2130903200, 2130903315, 2130903316, 2130903392, 2130903479,
			2130903480, 2130903481, 2130903482, 2130903483, 2130903484, 2130903485, 2130903486, 2130903487,
			2130903488, 2130903489, 2130903490, 2130903491, 2130903493, 2130903494, 2130903495, 2130903496,
			2130903497, 2130903523, 2130903626, 2130903627, 2130903628, 2130903629, 2130903630, 2130903631,
			2130903632, 2130903633, 2130903634, 2130903635, 2130903636, 2130903637, 2130903638, 2130903639,
			2130903640, 2130903641, 2130903642, 2130903643, 2130903644, 2130903645, 2130903646, 2130903647,
			2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655,
			2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663,
			2130903664, 2130903665, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671,
			2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903678, 2130903679, 2130903680,
			2130903681, 2130903684, 2130903689, 2130903808, 2130903809, 2130903852, 2130903859, 2130903864,
			2130903876, 2130903877, 2130903878, 2130904147, 2130904149, 2130904151, 2130904179
		});
		ATTRS_36 = (new int[] {
			16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
			16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
			16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903123, 2130903124, 2130903125,
			2130903200, 2130903238, 2130903239, 2130903240, 2130903241, 2130903242, 2130903312, 2130903315,
			2130903316, 2130903479, 2130903480, 2130903481, 2130903482, 2130903483, 2130903484, 2130903485,
			2130903486, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903493, 2130903494,
			2130903495, 2130903496, 2130903497, 2130903523, 2130903618, 2130903626, 2130903627, 2130903628,
			2130903629, 2130903630, 2130903631, 2130903632, 2130903633, 2130903634, 2130903635, 2130903636,
			2130903637, 2130903638, 2130903639, 2130903640, 2130903641, 2130903642, 2130903643, 2130903644,
			2130903645, 2130903646, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652,
			2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660,
			2130903661, 2130903662, 2130903663, 2130903664, 2130903665, 2130903666, 2130903667, 2130903668,
			2130903669, 2130903670, 2130903671, 2130903673, 2130903674, 2130903675, 2130903676, 2130903677,
			2130903678, 2130903679, 2130903680, 2130903681, 2130903684, 2130903685, 2130903689
		});
		ATTRS_37 = (new int[] {
			2130903318, 2130903863
		});
		ATTRS_38 = (new int[] {
			16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
			16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
			16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
			2130903088, 2130903089, 2130903123, 2130903124, 2130903125, 2130903200, 2130903311, 2130903315,
			2130903316, 2130903376, 2130903392, 2130903479, 2130903480, 2130903481, 2130903482, 2130903483,
			2130903484, 2130903485, 2130903486, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491,
			2130903493, 2130903494, 2130903495, 2130903496, 2130903497, 2130903523, 2130903626, 2130903627,
			2130903628, 2130903629, 2130903630, 2130903631, 2130903632, 2130903633, 2130903634, 2130903635,
			2130903636, 2130903637, 2130903638, 2130903639, 2130903640, 2130903641, 2130903642, 2130903643,
			2130903645, 2130903646, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652,
			2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660,
			2130903661, 2130903662, 2130903663, 2130903664, 2130903665, 2130903666, 2130903668, 2130903669,
			2130903670, 2130903671, 2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903678,
			2130903679, 2130903680, 2130903681, 2130903684, 2130903689, 2130903808, 2130903809, 2130903852,
			2130903859, 2130903864, 2130903878, 2130904149, 2130904151
		});
		ATTRS_39 = (new int[] {
			2130903606, 2130903969
		});
		ATTRS_40 = (new int[] {
			16842931, 2130903621, 2130903622, 2130903623, 2130903672, 2130903682, 2130903683
		});
		ATTRS_41 = (new int[] {
			2130903096, 2130903357, 2130903358, 2130903359, 2130903360, 2130903361, 2130903362, 2130903364,
			2130903365, 2130903366, 2130903773
		});
		ATTRS_42 = (new int[] {
			2130903094, 2130903095, 2130903122, 2130903269, 2130903397, 2130903519, 2130903946, 2130904092
		});
		ATTRS_43 = (new int[] {
			2130903412
		});
		ATTRS_44 = (new int[] {
			2130903260, 2130903412, 2130903445, 2130903533, 2130903929, 2130903933
		});
		ATTRS_45 = (new int[] {
			2130903126, 2130903127
		});
		ATTRS_46 = (new int[] {
			16842766, 2130903114, 2130903115, 2130903140, 2130903412, 2130903426, 2130903457, 2130903458,
			2130903533, 2130903544, 2130903766, 2130903873, 2130903898, 2130903919, 2130903922, 2130903929,
			2130904168
		});
		ATTRS_47 = (new int[] {
			2130903126
		});
		ATTRS_48 = (new int[] {
			2130903596, 2130903695
		});
		ATTRS_49 = (new int[] {
			2130903500, 2130903501, 2130903502, 2130903503, 2130903504, 2130903505, 2130903506
		});
		ATTRS_50 = (new int[] {
			16844082, 16844083, 16844095, 16844143, 16844144, 2130903498, 2130903507, 2130903508, 2130903509,
			2130904157
		});
		ATTRS_51 = (new int[] {
			16843017, 16843264, 2130903517
		});
		ATTRS_52 = (new int[] {
			16842755, 16842960, 16842961
		});
		ATTRS_53 = (new int[] {
			16842755, 16842961
		});
		ATTRS_54 = (new int[] {
			16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
			16844049, 16844050, 16844051
		});
		ATTRS_55 = (new int[] {
			16843173, 16844052
		});
		ATTRS_56 = (new int[] {
			2130903086, 2130903137, 2130903158, 2130903334, 2130903354, 2130903559, 2130903560, 2130903561,
			2130903562, 2130903834, 2130903900, 2130903901, 2130903902, 2130904187
		});
		ATTRS_57 = (new int[] {
			2130903721, 2130903722, 2130903723, 2130903836, 2130903838, 2130903839, 2130903842
		});
		ATTRS_58 = (new int[] {
			16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
			16843560, 16843770, 16843840, 2130903356, 2130903518, 2130903808, 2130903810, 2130904147, 2130904149,
			2130904151
		});
		ATTRS_59 = (new int[] {
			16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
			16843840, 2130903356, 2130903518, 2130903808, 2130903810, 2130904149, 2130904151, 2130904189,
			2130904190, 2130904191, 2130904192, 2130904193
		});
		ATTRS_60 = (new int[] {
			2130903356, 2130903392, 2130903518, 2130903604, 2130903810, 2130903852, 2130903854, 2130903855,
			2130903856, 2130903857, 2130903939, 2130904149
		});
		ATTRS_61 = (new int[] {
			16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
			16843840, 2130903356, 2130903518, 2130903808, 2130903810, 2130904149, 2130904151, 2130904188,
			2130904189, 2130904190, 2130904191, 2130904192
		});
		ATTRS_62 = (new int[] {
			2130903518, 2130903810, 2130903811, 2130903812, 2130903826, 2130903828, 2130903829, 2130904153,
			2130904154, 2130904155, 2130904176, 2130904177, 2130904178
		});
		ATTRS_63 = (new int[] {
			16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
			2130903123, 2130903124, 2130903125, 2130903200, 2130903315, 2130903316, 2130903523, 2130903626,
			2130903627, 2130903628, 2130903629, 2130903630, 2130903631, 2130903632, 2130903633, 2130903634,
			2130903635, 2130903636, 2130903637, 2130903638, 2130903639, 2130903640, 2130903641, 2130903642,
			2130903643, 2130903644, 2130903645, 2130903646, 2130903647, 2130903648, 2130903649, 2130903650,
			2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658,
			2130903659, 2130903661, 2130903662, 2130903663, 2130903664, 2130903665, 2130903666, 2130903667,
			2130903668, 2130903669, 2130903670, 2130903671, 2130903673, 2130903674, 2130903675, 2130903676,
			2130903677, 2130903678, 2130903679, 2130903680, 2130903681, 2130903684, 2130903689, 2130903765,
			2130903769, 2130903774, 2130903778
		});
		ATTRS_64 = (new int[] {
			16842927, 16842948, 16843046, 16843047, 16843048, 2130903381, 2130903386, 2130903770, 2130903928
		});
		ATTRS_65 = (new int[] {
			16842931, 16842996, 16842997, 16843137
		});
		ATTRS_66 = (new int[] {
			2130903563, 2130903567
		});
		ATTRS_67 = (new int[] {
			16843436, 16843437
		});
		ATTRS_68 = (new int[] {
			2130903107, 2130903108, 2130903109, 2130903110
		});
		ATTRS_69 = (new int[] {
			2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729
		});
		ATTRS_70 = (new int[] {
			16843296, 2130903934, 2130903935
		});
		// ATTRS_71 has 21 elements, with named positions 0 to 16, 19 and 20.
		ATTRS_71 = (new int[] {
			16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903114, 2130903115, 2130903342,
			2130903412, 2130903545, 2130903547, 2130903548, 2130903549, 2130903551, 2130903552, 2130903898,
			2130903919, 2130903922, 2130903972, 2130903973
		});
		ATTRS_72 = (new int[] {
			2130903205, 2130903916, 2130903938
		});
		// ATTRS_73 has ten elements, and its positions 0 and 5 are not named.
		ATTRS_73 = (new int[] {
			16843277, 2130903367, 2130903368, 2130903369, 2130903370, 2130903823, 2130903884, 2130904204,
			2130904205, 2130904206
		});
		ATTRS_74 = (new int[] {
			16843191, 16843192, 16843193, 16843194, 2130903577, 2130903589, 2130903590, 2130903597,
			2130903598, 2130903602
		});
		ATTRS_75 = (new int[] {
			16843237, 2130903183, 2130903207, 2130903209, 2130903210, 2130903211, 2130903212, 2130903898,
			2130903919, 2130903922, 2130903966, 2130903972, 2130903973
		});
		ATTRS_76 = (new int[] {
			2130903171, 2130903198, 2130904169
		});
		ATTRS_77 = (new int[] {
			2130903382, 2130903384, 2130903385, 2130903387, 2130903612
		});
		ATTRS_78 = (new int[] {
			2130903171, 2130904169
		});
		ATTRS_79 = (new int[] {
			2130903919, 2130903922
		});
		ATTRS_80 = (new int[] {
			16843958, 16844159, 2130903693
		});
		ATTRS_81 = (new int[] {
			16842804, 16844159, 2130903693
		});
		ATTRS_82 = (new int[] {
			2130903248, 2130903605
		});
		ATTRS_83 = (new int[] {
			2130903715, 2130903717, 2130903817, 2130903981, 2130904111
		});
		ATTRS_84 = (new int[] {
			16842766, 16842960, 16843156, 16843230, 16843231, 16843232
		});
		ATTRS_85 = (new int[] {
			16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
			16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075, 2130903077, 2130903085, 2130903319,
			2130903551, 2130903552, 2130903825, 2130903926, 2130904132
		});
		ATTRS_86 = (new int[] {
			16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903872, 2130903974
		});
		ATTRS_87 = (new int[] {
			2130903779, 2130903780, 2130903781, 2130903782, 2130903783, 2130903784
		});
		ATTRS_88 = (new int[] {
			2130903088, 2130903089, 2130903392, 2130903807, 2130903809, 2130903852, 2130903876, 2130903877,
			2130903878, 2130904149
		});
		ATTRS_89 = (new int[] {
			2130903827, 2130903830
		});
		ATTRS_90 = (new int[] {
			2130903092, 2130903355, 2130903618, 2130903785, 2130903808, 2130903930
		});
		ATTRS_91 = (new int[] {
			2130903371, 2130903619
		});
		ATTRS_92 = (new int[] {
			2130904022, 2130904023, 2130904024
		});
		ATTRS_93 = (new int[] {
			16843093, 16843097, 16843173, 2130903720, 2130903919
		});
		ATTRS_94 = (new int[] {
			2130903114, 2130903412, 2130903575, 2130903576, 2130903581, 2130903582, 2130903586, 2130903587,
			2130903588, 2130903600, 2130903601, 2130903602, 2130903610, 2130903771
		});
		ATTRS_95 = (new int[] {
			2130903526, 2130903584, 2130903772, 2130903836, 2130903842
		});
		ATTRS_96 = (new int[] {
			16842931, 16842964, 16842973, 16843039, 2130903143, 2130903384, 2130903385, 2130903403,
			2130903412, 2130903526, 2130903576, 2130903578, 2130903580, 2130903581, 2130903582, 2130903583,
			2130903588, 2130903589, 2130903590, 2130903591, 2130903592, 2130903593, 2130903594, 2130903595,
			2130903599, 2130903602, 2130903603, 2130903771, 2130903919, 2130903922, 2130903975, 2130903976,
			2130903977, 2130903978, 2130904133
		});
		ATTRS_97 = (new int[] {
			2130903244, 2130904021
		});
		ATTRS_98 = (new int[] {
			2130903097, 2130903389, 2130903390, 2130903391, 2130903692, 2130903761, 2130903768, 2130903813,
			2130903821, 2130903832, 2130903899, 2130903950, 2130903951, 2130903952, 2130903953, 2130903954,
			2130904135, 2130904136, 2130904137
		});
		ATTRS_99 = (new int[] {
			16843126, 16843465, 2130903833
		});
		ATTRS_100 = (new int[] {
			2130903963
		});
		ATTRS_101 = (new int[] {
			16842972, 16843551, 2130903660, 2130903808, 2130904179
		});
		ATTRS_102 = (new int[] {
			2130903752
		});
		ATTRS_103 = (new int[] {
			2130903776, 2130904171
		});
		ATTRS_104 = (new int[] {
			2130903835, 2130903841
		});
		ATTRS_105 = (new int[] {
			16842948, 16842987, 16842993, 2130903462, 2130903463, 2130903464, 2130903465, 2130903466,
			2130903620, 2130903897, 2130903945, 2130903956
		});
		ATTRS_106 = (new int[] {
			2130903571
		});
		ATTRS_107 = (new int[] {
			2130903133
		});
		ATTRS_108 = (new int[] {
			16842970, 16843039, 16843296, 16843364, 2130903250, 2130903310, 2130903372, 2130903522,
			2130903553, 2130903617, 2130903879, 2130903880, 2130903908, 2130903909, 2130903979, 2130903988,
			2130904180
		});
		// ATTRS_109 has ten ascending values in which 2130903342 is absent.
		ATTRS_109 = (new int[] {
			2130903337, 2130903338, 2130903339, 2130903340, 2130903341, 2130903343, 2130903344, 2130903345,
			2130903346, 2130903347
		});
		ATTRS_110 = (new int[] {
			2130903326, 2130903327, 2130903328, 2130903329, 2130903330, 2130903331, 2130903332, 2130903919,
			2130903922, 2130903972, 2130903973
		});
		ATTRS_111 = (new int[] {
			16842766, 16842788, 16843078, 16843486, 16843487, 2130903524, 2130903525, 2130903608, 2130903609,
			2130904093, 2130904094, 2130904095, 2130904096, 2130904097, 2130904101, 2130904102, 2130904103,
			2130904107, 2130904139, 2130904140, 2130904141, 2130904143
		});
		ATTRS_112 = (new int[] {
			2130903941, 2130903942, 2130903943
		});
		ATTRS_113 = (new int[] {
			16843039, 2130903076, 2130903090, 2130903111, 2130903114, 2130903115, 2130903412, 2130903762
		});
		ATTRS_114 = (new int[] {
			16842930, 16843126, 16843131, 16843362, 2130903867
		});
		ATTRS_115 = (new int[] {
			16842960, 2130903317
		});
		// Same contents as ATTRS_8, but a separate object. A change to one array's elements does
		// not affect the other.
		ATTRS_116 = (new int[] {
			16843036, 16843156, 16843157, 16843158, 16843532, 16843533
		});
		ATTRS_117 = (new int[] {
			16843161
		});
		ATTRS_118 = (new int[] {
			2130903373
		});
		ATTRS_119 = (new int[] {
			16843044, 16843045, 16843074, 2130903931, 2130903949, 2130903989, 2130903990, 2130903992,
			2130904098, 2130904099, 2130904100, 2130904138, 2130904145, 2130904146
		});
		ATTRS_120 = (new int[] {
			2130904169
		});
		ATTRS_121 = (new int[] {
			16842754, 16842994, 16843087
		});
		// ATTRS_122 has 26 ascending values, and every position is named. Its values skip
		// 2130904015 and 2130904017, so position 22 holds 2130904016.
		ATTRS_122 = (new int[] {
			2130903993, 2130903994, 2130903995, 2130903996, 2130903997, 2130903998, 2130903999, 2130904000,
			2130904001, 2130904002, 2130904003, 2130904004, 2130904005, 2130904006, 2130904007, 2130904008,
			2130904009, 2130904010, 2130904011, 2130904012, 2130904013, 2130904014, 2130904016, 2130904018,
			2130904019, 2130904020
		});
		// ATTRS_123 has 16 elements, with names for 0 to 10, 12 and 14.
		ATTRS_123 = (new int[] {
			16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
			16843108, 16843692, 16844165, 2130903499, 2130903508, 2130904025, 2130904080
		});
		ATTRS_124 = (new int[] {
			2130904075
		});
		// ATTRS_125 has 67 ascending values, with names for every position except 57 and 58.
		ATTRS_125 = (new int[] {
			16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130903147, 2130903148,
			2130903149, 2130903150, 2130903151, 2130903152, 2130903153, 2130903154, 2130903155, 2130903156,
			2130903157, 2130903348, 2130903349, 2130903350, 2130903351, 2130903352, 2130903353, 2130903418,
			2130903419, 2130903420, 2130903421, 2130903422, 2130903423, 2130903427, 2130903428, 2130903429,
			2130903430, 2130903431, 2130903432, 2130903433, 2130903436, 2130903528, 2130903529, 2130903530,
			2130903531, 2130903536, 2130903537, 2130903538, 2130903539, 2130903847, 2130903848, 2130903849,
			2130903850, 2130903851, 2130903860, 2130903861, 2130903862, 2130903869, 2130903870, 2130903871,
			2130903919, 2130903922, 2130903958, 2130903959, 2130903960, 2130903961, 2130903962, 2130903985,
			2130903986, 2130903987
		});
		ATTRS_126 = (new int[] {
			16842804, 2130903424, 2130903425
		});
		ATTRS_127 = (new int[] {
			16842927, 16843072, 2130903165, 2130903258, 2130903259, 2130903320, 2130903321, 2130903322,
			2130903323, 2130903324, 2130903325, 2130903714, 2130903716, 2130903763, 2130903771, 2130903815,
			2130903816, 2130903867, 2130903980, 2130903982, 2130903983, 2130904110, 2130904114, 2130904115,
			2130904116, 2130904117, 2130904118, 2130904119, 2130904122, 2130904123
		});
		ATTRS_128 = (new int[] {
			16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903114
		});
		ATTRS_129 = (new int[] {
			16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
			16843770, 16843840, 2130904147
		});
		ATTRS_130 = (new int[] {
			16842960, 2130903104, 2130903313, 2130903314, 2130903407, 2130903619, 2130903805, 2130903852,
			2130903957, 2130904148, 2130904150
		});
		ATTRS_131 = (new int[] {
			2130903317, 2130903893, 2130903894, 2130903895, 2130903896
		});
		ATTRS_132 = (new int[] {
			16842752, 16842970, 2130903837, 2130903840, 2130904090
		});
		ATTRS_133 = (new int[] {
			16842964, 2130903114, 2130903115
		});
		ATTRS_134 = (new int[] {
			16842948
		});
		// Last assignment. Once it finishes, class initialization is complete and all 135 array
		// fields are non-null.
		ATTRS_135 = (new int[] {
			16842960, 16842994, 16842995
		});
	}
}
