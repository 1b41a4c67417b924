/*
 * Holds two kinds of static data: int arrays that list attribute ids, and int constants that give
 * the position of one id inside one of those arrays. A position constant belongs to the array
 * whose name is its prefix, so ARRAY[ARRAY_INDEX_n] yields the id at slot n. In every declaration
 * here, the constant's value equals the n in its name. Positions are local to their own array,
 * because one id can sit at different slots in different arrays, so a constant must only be used
 * on its own array. The class is abstract and has only static fields and no methods, so callers
 * read its fields directly as shared tables.
 */
package resources;

/**
 * Attribute id sets for styled views and the positions of attributes within them.
 * A set is named after its size and its first and last attribute ids in hex;
 * a position is named after its set and the index it holds.
 */
public abstract class ResourceIds {
    /**
     * Position constants like this one are compile-time constants, so javac copies the literal
     * into each class that reads them. Editing a value here changes nothing in those classes until
     * they are recompiled too. Reading such a constant also does not start initialization of this
     * class, unlike reading one of the arrays further down. Example:
     * ATTRS_17_7F04002C_7F040436[14] is 2130969569.
     */
    public static final int ATTRS_17_7F04002C_7F040436_INDEX_14 = 14;
    /**
     * The 42-id array is in ascending order. Slots 0 to 6 hold the ids that start with 0x0101 in
     * hex, and slots 7 onward hold the 0x7F04 ids. Position 15 therefore falls in the second
     * group: ATTRS_42_01010034_7F040589[15] is 2130968789.
     */
    public static final int ATTRS_42_01010034_7F040589_INDEX_15 = 15;
    /**
     * The order of these declarations carries no meaning: constants of different sets are
     * interleaved, and each one is found by name. With the 24-id array,
     * ATTRS_24_7F040105_7F0405BB[6] is 2130969088, the third id of a consecutive run that starts
     * at slot 4.
     */
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_6 = 6;
    /**
     * The set ATTRS_17_0101000E_7F0405E2 has position constants only for slots 0 to 12, 15 and 16.
     * Slots 13 and 14 hold 2130969687 and 2130969695; they are in the array but have no named
     * position. Here ATTRS_17_0101000E_7F0405E2[9] is 2130969206.
     */
    public static final int ATTRS_17_0101000E_7F0405E2_INDEX_9 = 9;
    /**
     * Position 4 of ATTRS_22_010100D4_7F0405BA is 16843194, the last id of the run 16843191 to
     * 16843194 at slots 1 to 4. In this set, constants exist for slots 0 to 16 and 19 to 21. Slots
     * 17 and 18, which hold 2130969687 and 2130969695, have none.
     */
    public static final int ATTRS_22_010100D4_7F0405BA_INDEX_4 = 4;
    /**
     * ATTRS_35_010100B3_7F0405C3 has constants for slots 0 to 27 and 30 to 34. Slots 28 and 29
     * again hold 2130969687 and 2130969695 with no named position. Position 21 reads 2130969261,
     * which lies inside the consecutive run 2130969256 to 2130969263 at slots 16 to 23.
     */
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_21 = 21;
    /**
     * Position 35 of ATTRS_76_0101000E_7F040524 reads 2130969074. Slots 25 to 31 hold the
     * consecutive ids 2130969060 to 2130969066, and slot 32 jumps to 2130969071, so 35 is three
     * slots past that jump.
     */
    public static final int ATTRS_76_0101000E_7F040524_INDEX_35 = 35;
    public static final int ATTRS_17_7F04002C_7F040436_INDEX_15 = 15;
    public static final int ATTRS_42_01010034_7F040589_INDEX_16 = 16;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_7 = 7;
    public static final int ATTRS_17_0101000E_7F0405E2_INDEX_10 = 10;
    public static final int ATTRS_22_010100D4_7F0405BA_INDEX_5 = 5;
    /**
     * ATTRS_11_01010107_7F0405E4 starts at position 0 with 16843015, its only 0x0101 id. Its
     * constants cover slots 0 to 4 and 6 to 10. Slot 5, which holds 2130968747, has no constant
     * here, although that id has its own position 0 in ATTRS_2_7F0400AB_7F0405E4.
     */
    public static final int ATTRS_11_01010107_7F0405E4_INDEX_0 = 0;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_22 = 22;
    /**
     * ATTRS_10_7F040177_7F040182 is one of the sets where every slot, 0 to 9, has a position
     * constant. Position 0 reads 2130968951.
     */
    public static final int ATTRS_10_7F040177_7F040182_INDEX_0 = 0;
    /**
     * ATTRS_16_01010095_7F040584 has constants for slots 0 to 10, 12 and 14, and none for slots
     * 11, 13 and 15. Position 0 is 16842901. The ids 16842901 and 16842904 also sit at slots 1 and
     * 2 of the 42-id set, which shows one id at different positions in different sets.
     */
    public static final int ATTRS_16_01010095_7F040584_INDEX_0 = 0;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_36 = 36;
    public static final int ATTRS_17_7F04002C_7F040436_INDEX_16 = 16;
    public static final int ATTRS_42_01010034_7F040589_INDEX_17 = 17;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_8 = 8;
    public static final int ATTRS_17_0101000E_7F0405E2_INDEX_11 = 11;
    public static final int ATTRS_22_010100D4_7F0405BA_INDEX_6 = 6;
    public static final int ATTRS_11_01010107_7F0405E4_INDEX_1 = 1;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_23 = 23;
    public static final int ATTRS_10_7F040177_7F040182_INDEX_1 = 1;
    /**
     * ATTRS_10_0101011F_7F04045F has a constant for each slot 0 to 9. Position 0 is 16843039,
     * which also opens ATTRS_8_0101011F_7F04045F and ATTRS_24_0101011F_7F04047F. Those two larger
     * sets keep sharing slots 1 to 4 with each other, while this set continues with 2130968612 at
     * slot 1.
     */
    public static final int ATTRS_10_0101011F_7F04045F_INDEX_0 = 0;
    public static final int ATTRS_16_01010095_7F040584_INDEX_1 = 1;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_37 = 37;
    public static final int ATTRS_42_01010034_7F040589_INDEX_18 = 18;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_9 = 9;
    public static final int ATTRS_17_0101000E_7F0405E2_INDEX_12 = 12;
    public static final int ATTRS_22_010100D4_7F0405BA_INDEX_7 = 7;
    public static final int ATTRS_11_01010107_7F0405E4_INDEX_2 = 2;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_24 = 24;
    public static final int ATTRS_10_7F040177_7F040182_INDEX_2 = 2;
    public static final int ATTRS_10_0101011F_7F04045F_INDEX_1 = 1;
    public static final int ATTRS_16_01010095_7F040584_INDEX_2 = 2;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_38 = 38;
    /**
     * ATTRS_3_01010140_7F04029F has constants 0, 1 and 2, one per slot. Position 0 reads 16843072.
     */
    public static final int ATTRS_3_01010140_7F04029F_INDEX_0 = 0;
    public static final int ATTRS_42_01010034_7F040589_INDEX_19 = 19;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_10 = 10;
    public static final int ATTRS_17_0101000E_7F0405E2_INDEX_15 = 15;
    public static final int ATTRS_22_010100D4_7F0405BA_INDEX_8 = 8;
    public static final int ATTRS_11_01010107_7F0405E4_INDEX_3 = 3;
    /**
     * ATTRS_5_01010155_7F040457 has a constant for each slot 0 to 4, and position 0 reads
     * 16843093. Slot 4 holds 2130969687, an id that has no named position in several larger sets.
     */
    public static final int ATTRS_5_01010155_7F040457_INDEX_0 = 0;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_25 = 25;
    public static final int ATTRS_10_7F040177_7F040182_INDEX_3 = 3;
    public static final int ATTRS_10_0101011F_7F04045F_INDEX_2 = 2;
    public static final int ATTRS_16_01010095_7F040584_INDEX_3 = 3;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_39 = 39;
    public static final int ATTRS_3_01010140_7F04029F_INDEX_1 = 1;
    public static final int ATTRS_42_01010034_7F040589_INDEX_20 = 20;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_11 = 11;
    public static final int ATTRS_17_0101000E_7F0405E2_INDEX_16 = 16;
    public static final int ATTRS_22_010100D4_7F0405BA_INDEX_9 = 9;
    public static final int ATTRS_11_01010107_7F0405E4_INDEX_4 = 4;
    public static final int ATTRS_5_01010155_7F040457_INDEX_1 = 1;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_26 = 26;
    public static final int ATTRS_10_7F040177_7F040182_INDEX_4 = 4;
    public static final int ATTRS_10_0101011F_7F04045F_INDEX_3 = 3;
    public static final int ATTRS_16_01010095_7F040584_INDEX_4 = 4;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_40 = 40;
    /**
     * ATTRS_22_7F040054_7F0405E9 has a constant for each of its 22 slots, and position 0 is
     * 2130968660. Slots 1 to 14 hold the ids 2130968670 to 2130968684 with one gap at 2130968675,
     * so position 6 reads 2130968676.
     */
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_0 = 0;
    public static final int ATTRS_3_01010140_7F04029F_INDEX_2 = 2;
    public static final int ATTRS_42_01010034_7F040589_INDEX_21 = 21;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_12 = 12;
    public static final int ATTRS_22_010100D4_7F0405BA_INDEX_10 = 10;
    public static final int ATTRS_11_01010107_7F0405E4_INDEX_6 = 6;
    public static final int ATTRS_5_01010155_7F040457_INDEX_2 = 2;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_27 = 27;
    public static final int ATTRS_10_7F040177_7F040182_INDEX_5 = 5;
    public static final int ATTRS_10_0101011F_7F04045F_INDEX_4 = 4;
    public static final int ATTRS_16_01010095_7F040584_INDEX_5 = 5;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_41 = 41;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_1 = 1;
    public static final int ATTRS_42_01010034_7F040589_INDEX_22 = 22;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_13 = 13;
    /**
     * The one-element set ATTRS_ONLY_7F040074 allows only position 0, which reads 2130968692. The
     * same id is also at position 0 of ATTRS_2_7F040074_7F040075.
     */
    public static final int ATTRS_ONLY_7F040074_INDEX_0 = 0;
    public static final int ATTRS_22_010100D4_7F0405BA_INDEX_11 = 11;
    public static final int ATTRS_11_01010107_7F0405E4_INDEX_7 = 7;
    public static final int ATTRS_5_01010155_7F040457_INDEX_3 = 3;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_30 = 30;
    public static final int ATTRS_10_7F040177_7F040182_INDEX_6 = 6;
    public static final int ATTRS_10_0101011F_7F04045F_INDEX_5 = 5;
    public static final int ATTRS_16_01010095_7F040584_INDEX_6 = 6;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_42 = 42;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_2 = 2;
    /**
     * ATTRS_24_0101011F_7F04047F has constants for slots 0 to 21 and 23. Slot 21, holding
     * 2130969687, has one, but slot 22, holding 2130969695, does not. Position 0 reads 16843039.
     */
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_0 = 0;
    public static final int ATTRS_42_01010034_7F040589_INDEX_23 = 23;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_14 = 14;
    public static final int ATTRS_22_010100D4_7F0405BA_INDEX_12 = 12;
    public static final int ATTRS_11_01010107_7F0405E4_INDEX_8 = 8;
    public static final int ATTRS_5_01010155_7F040457_INDEX_4 = 4;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_31 = 31;
    public static final int ATTRS_10_7F040177_7F040182_INDEX_7 = 7;
    public static final int ATTRS_10_0101011F_7F04045F_INDEX_6 = 6;
    public static final int ATTRS_16_01010095_7F040584_INDEX_7 = 7;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_43 = 43;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_3 = 3;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_1 = 1;
    public static final int ATTRS_42_01010034_7F040589_INDEX_24 = 24;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_15 = 15;
    /**
     * In ATTRS_2_7F0402B0_7F040320, positions 0 and 1 read 2130969264 and 2130969376.
     */
    public static final int ATTRS_2_7F0402B0_7F040320_INDEX_0 = 0;
    public static final int ATTRS_22_010100D4_7F0405BA_INDEX_13 = 13;
    public static final int ATTRS_11_01010107_7F0405E4_INDEX_9 = 9;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_32 = 32;
    public static final int ATTRS_10_7F040177_7F040182_INDEX_8 = 8;
    public static final int ATTRS_10_0101011F_7F04045F_INDEX_7 = 7;
    public static final int ATTRS_16_01010095_7F040584_INDEX_8 = 8;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_44 = 44;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_4 = 4;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_2 = 2;
    public static final int ATTRS_42_01010034_7F040589_INDEX_25 = 25;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_16 = 16;
    public static final int ATTRS_2_7F0402B0_7F040320_INDEX_1 = 1;
    public static final int ATTRS_22_010100D4_7F0405BA_INDEX_14 = 14;
    public static final int ATTRS_11_01010107_7F0405E4_INDEX_10 = 10;
    /**
     * ATTRS_14_7F04005C_7F040384 has a constant for each slot 0 to 13. Position 0 reads
     * 2130968668, which is 0x7F04005C in hex as the name gives. The same id sits at slot 3 of
     * ATTRS_24_0101011F_7F04047F and at slot 1 of ATTRS_17_7F04002C_7F040436.
     */
    public static final int ATTRS_14_7F04005C_7F040384_INDEX_0 = 0;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_33 = 33;
    public static final int ATTRS_10_7F040177_7F040182_INDEX_9 = 9;
    public static final int ATTRS_10_0101011F_7F04045F_INDEX_8 = 8;
    public static final int ATTRS_16_01010095_7F040584_INDEX_9 = 9;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_45 = 45;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_5 = 5;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_3 = 3;
    public static final int ATTRS_42_01010034_7F040589_INDEX_26 = 26;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_17 = 17;
    public static final int ATTRS_22_010100D4_7F0405BA_INDEX_15 = 15;
    public static final int ATTRS_14_7F04005C_7F040384_INDEX_1 = 1;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_34 = 34;
    public static final int ATTRS_10_0101011F_7F04045F_INDEX_9 = 9;
    public static final int ATTRS_16_01010095_7F040584_INDEX_10 = 10;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_46 = 46;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_6 = 6;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_4 = 4;
    public static final int ATTRS_42_01010034_7F040589_INDEX_27 = 27;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_18 = 18;
    public static final int ATTRS_22_010100D4_7F0405BA_INDEX_16 = 16;
    public static final int ATTRS_14_7F04005C_7F040384_INDEX_2 = 2;
    /**
     * ATTRS_11_7F04016A_7F040516 has constants for slots 0 to 6, 9 and 10. Slots 7 and 8 hold
     * 2130969687 and 2130969695 with no named position. Position 0 reads 2130968938.
     */
    public static final int ATTRS_11_7F04016A_7F040516_INDEX_0 = 0;
    public static final int ATTRS_16_01010095_7F040584_INDEX_12 = 12;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_47 = 47;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_7 = 7;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_5 = 5;
    public static final int ATTRS_42_01010034_7F040589_INDEX_28 = 28;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_19 = 19;
    public static final int ATTRS_22_010100D4_7F0405BA_INDEX_19 = 19;
    /**
     * In ATTRS_5_7F0401AC_7F0402C2, each slot 0 to 4 has a constant, and position 0 reads
     * 2130969004.
     */
    public static final int ATTRS_5_7F0401AC_7F0402C2_INDEX_0 = 0;
    public static final int ATTRS_14_7F04005C_7F040384_INDEX_3 = 3;
    public static final int ATTRS_11_7F04016A_7F040516_INDEX_1 = 1;
    public static final int ATTRS_16_01010095_7F040584_INDEX_14 = 14;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_48 = 48;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_8 = 8;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_6 = 6;
    public static final int ATTRS_42_01010034_7F040589_INDEX_29 = 29;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_20 = 20;
    /**
     * In ATTRS_3_01010109_7F040259, position 0 is 16843017, and each slot 0 to 2 has a constant.
     */
    public static final int ATTRS_3_01010109_7F040259_INDEX_0 = 0;
    public static final int ATTRS_22_010100D4_7F0405BA_INDEX_20 = 20;
    public static final int ATTRS_5_7F0401AC_7F0402C2_INDEX_1 = 1;
    public static final int ATTRS_14_7F04005C_7F040384_INDEX_4 = 4;
    public static final int ATTRS_11_7F04016A_7F040516_INDEX_2 = 2;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_49 = 49;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_9 = 9;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_7 = 7;
    public static final int ATTRS_42_01010034_7F040589_INDEX_30 = 30;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_21 = 21;
    public static final int ATTRS_3_01010109_7F040259_INDEX_1 = 1;
    public static final int ATTRS_22_010100D4_7F0405BA_INDEX_21 = 21;
    public static final int ATTRS_5_7F0401AC_7F0402C2_INDEX_2 = 2;
    public static final int ATTRS_14_7F04005C_7F040384_INDEX_5 = 5;
    public static final int ATTRS_11_7F04016A_7F040516_INDEX_3 = 3;
    /**
     * ATTRS_ONLY_7F04057F holds the single id 2130969983, so 0 is its only valid position; any
     * other index on it throws ArrayIndexOutOfBoundsException.
     */
    public static final int ATTRS_ONLY_7F04057F_INDEX_0 = 0;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_50 = 50;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_10 = 10;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_8 = 8;
    public static final int ATTRS_42_01010034_7F040589_INDEX_31 = 31;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_22 = 22;
    public static final int ATTRS_3_01010109_7F040259_INDEX_2 = 2;
    public static final int ATTRS_5_7F0401AC_7F0402C2_INDEX_3 = 3;
    public static final int ATTRS_14_7F04005C_7F040384_INDEX_6 = 6;
    public static final int ATTRS_11_7F04016A_7F040516_INDEX_4 = 4;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_51 = 51;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_11 = 11;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_9 = 9;
    public static final int ATTRS_42_01010034_7F040589_INDEX_32 = 32;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_23 = 23;
    /**
     * Position 0 of ATTRS_4_0101000E_7F04049E reads 16842766. The same id opens
     * ATTRS_17_0101000E_7F0405E2, ATTRS_25_0101000E_7F0405D2 and ATTRS_76_0101000E_7F040524. Their
     * shared name part only reflects this common first id; the rest of each array differs.
     */
    public static final int ATTRS_4_0101000E_7F04049E_INDEX_0 = 0;
    public static final int ATTRS_5_7F0401AC_7F0402C2_INDEX_4 = 4;
    public static final int ATTRS_14_7F04005C_7F040384_INDEX_7 = 7;
    public static final int ATTRS_11_7F04016A_7F040516_INDEX_5 = 5;
    /**
     * This is slot 0 of ATTRS_76_0101000E_7F040524. Its constants cover slots 0 to 59 and 62 to
     * 71. Slots 60 and 61, which hold 2130969687 and 2130969695, have no name.
     */
    public static final int ATTRS_76_0101000E_7F040524_INDEX_0 = 0;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_52 = 52;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_12 = 12;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_10 = 10;
    public static final int ATTRS_42_01010034_7F040589_INDEX_33 = 33;
    public static final int ATTRS_4_0101000E_7F04049E_INDEX_1 = 1;
    public static final int ATTRS_14_7F04005C_7F040384_INDEX_8 = 8;
    /**
     * ATTRS_ONLY_7F040368 allows only position 0, which reads 2130969448. That id is at slot 1 in
     * ATTRS_3_7F0400F4_7F040454, whose constants are declared separately.
     */
    public static final int ATTRS_ONLY_7F040368_INDEX_0 = 0;
    public static final int ATTRS_11_7F04016A_7F040516_INDEX_6 = 6;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_1 = 1;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_53 = 53;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_13 = 13;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_11 = 11;
    public static final int ATTRS_42_01010034_7F040589_INDEX_34 = 34;
    /**
     * ATTRS_2_7F0402CB_7F0402CC holds two consecutive ids, 2130969291 and 2130969292, at positions
     * 0 and 1.
     */
    public static final int ATTRS_2_7F0402CB_7F0402CC_INDEX_0 = 0;
    public static final int ATTRS_4_0101000E_7F04049E_INDEX_2 = 2;
    /**
     * In ATTRS_2_7F0400AB_7F0405E4, position 0 reads 2130968747 and position 1 reads 2130970084.
     * Both ids also appear in ATTRS_11_01010107_7F0405E4, at slots 5 and 10, and only slot 10 has
     * a constant there.
     */
    public static final int ATTRS_2_7F0400AB_7F0405E4_INDEX_0 = 0;
    public static final int ATTRS_14_7F04005C_7F040384_INDEX_9 = 9;
    public static final int ATTRS_11_7F04016A_7F040516_INDEX_9 = 9;
    /**
     * ATTRS_ONLY_7F0405E4 holds only 2130970084, the id that ends both ATTRS_2_7F0400AB_7F0405E4
     * and ATTRS_11_01010107_7F0405E4. Reading it at position 0 gives that id.
     */
    public static final int ATTRS_ONLY_7F0405E4_INDEX_0 = 0;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_2 = 2;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_54 = 54;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_14 = 14;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_12 = 12;
    public static final int ATTRS_42_01010034_7F040589_INDEX_35 = 35;
    public static final int ATTRS_2_7F0402CB_7F0402CC_INDEX_1 = 1;
    public static final int ATTRS_4_0101000E_7F04049E_INDEX_3 = 3;
    public static final int ATTRS_2_7F0400AB_7F0405E4_INDEX_1 = 1;
    public static final int ATTRS_14_7F04005C_7F040384_INDEX_10 = 10;
    /**
     * In ATTRS_2_7F040390_7F0405E7, positions 0 and 1 read 2130969488 and 2130970087.
     */
    public static final int ATTRS_2_7F040390_7F0405E7_INDEX_0 = 0;
    public static final int ATTRS_11_7F04016A_7F040516_INDEX_10 = 10;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_3 = 3;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_55 = 55;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_15 = 15;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_13 = 13;
    public static final int ATTRS_42_01010034_7F040589_INDEX_36 = 36;
    public static final int ATTRS_14_7F04005C_7F040384_INDEX_11 = 11;
    public static final int ATTRS_2_7F040390_7F0405E7_INDEX_1 = 1;
    /**
     * ATTRS_3_01010002_0101014F holds three 0x0101 ids, 16842754, 16842994 and 16843087, at
     * positions 0 to 2.
     */
    public static final int ATTRS_3_01010002_0101014F_INDEX_0 = 0;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_4 = 4;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_56 = 56;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_16 = 16;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_14 = 14;
    public static final int ATTRS_42_01010034_7F040589_INDEX_37 = 37;
    /**
     * ATTRS_10_0101020D_7F040608 has constants only for slots 1 to 4 and 6 to 9. Slot 0 (16843277)
     * and slot 5 (2130969552) are in the array with no named position. Position 1 reads
     * 2130968986.
     */
    public static final int ATTRS_10_0101020D_7F040608_INDEX_1 = 1;
    /**
     * ATTRS_2_7F040457_7F04045F holds exactly 2130969687 and 2130969695 at positions 0 and 1. This
     * is the same pair that has no position constants in several larger sets.
     */
    public static final int ATTRS_2_7F040457_7F04045F_INDEX_0 = 0;
    public static final int ATTRS_14_7F04005C_7F040384_INDEX_12 = 12;
    /**
     * ATTRS_8_0101011F_7F04045F has constants only for slots 2 to 6. Position 2 reads 16843840,
     * and slot 7, which holds 2130969695, has none.
     */
    public static final int ATTRS_8_0101011F_7F04045F_INDEX_2 = 2;
    public static final int ATTRS_3_01010002_0101014F_INDEX_1 = 1;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_5 = 5;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_57 = 57;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_17 = 17;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_15 = 15;
    public static final int ATTRS_42_01010034_7F040589_INDEX_39 = 39;
    /**
     * ATTRS_7_7F040349_7F0403E5 has constants only for slots 3, 4 and 5, which read 2130969567,
     * 2130969569 and 2130969570. Slots 0 to 2 and slot 6 have none.
     */
    public static final int ATTRS_7_7F040349_7F0403E5_INDEX_3 = 3;
    public static final int ATTRS_10_0101020D_7F040608_INDEX_2 = 2;
    public static final int ATTRS_2_7F040457_7F04045F_INDEX_1 = 1;
    public static final int ATTRS_14_7F04005C_7F040384_INDEX_13 = 13;
    public static final int ATTRS_8_0101011F_7F04045F_INDEX_3 = 3;
    public static final int ATTRS_3_01010002_0101014F_INDEX_2 = 2;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_6 = 6;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_58 = 58;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_18 = 18;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_16 = 16;
    public static final int ATTRS_42_01010034_7F040589_INDEX_40 = 40;
    public static final int ATTRS_7_7F040349_7F0403E5_INDEX_4 = 4;
    public static final int ATTRS_10_0101020D_7F040608_INDEX_3 = 3;
    public static final int ATTRS_8_0101011F_7F04045F_INDEX_4 = 4;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_7 = 7;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_59 = 59;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_19 = 19;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_17 = 17;
    public static final int ATTRS_42_01010034_7F040589_INDEX_41 = 41;
    public static final int ATTRS_7_7F040349_7F0403E5_INDEX_5 = 5;
    public static final int ATTRS_10_0101020D_7F040608_INDEX_4 = 4;
    /**
     * In ATTRS_6_7F040592_7F0405D1, each slot 0 to 5 has a constant, and positions 0 to 2 read the
     * consecutive ids 2130970002 to 2130970004.
     */
    public static final int ATTRS_6_7F040592_7F0405D1_INDEX_0 = 0;
    /**
     * In ATTRS_5_7F040261_7F0403E5, each slot 0 to 4 has a constant. Position 0 reads 2130969185,
     * which is also slot 9 of ATTRS_35_010100B3_7F0405C3.
     */
    public static final int ATTRS_5_7F040261_7F0403E5_INDEX_0 = 0;
    /**
     * ATTRS_ONLY_7F040291 holds the single id 2130969233, so position 0 is its only valid one.
     */
    public static final int ATTRS_ONLY_7F040291_INDEX_0 = 0;
    public static final int ATTRS_8_0101011F_7F04045F_INDEX_5 = 5;
    /**
     * ATTRS_27_7F04052C_7F040548 has a constant for each slot 0 to 26. Its ids climb by one from
     * 2130969900 to 2130969921 at slots 0 to 21, then skip 2130969922 and later 2130969925.
     * Position 22 therefore reads 2130969923, not 2130969922.
     */
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_0 = 0;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_8 = 8;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_62 = 62;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_20 = 20;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_18 = 18;
    public static final int ATTRS_10_0101020D_7F040608_INDEX_6 = 6;
    public static final int ATTRS_6_7F040592_7F0405D1_INDEX_1 = 1;
    public static final int ATTRS_5_7F040261_7F0403E5_INDEX_1 = 1;
    public static final int ATTRS_8_0101011F_7F04045F_INDEX_6 = 6;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_1 = 1;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_9 = 9;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_63 = 63;
    public static final int ATTRS_22_7F040054_7F0405E9_INDEX_21 = 21;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_19 = 19;
    /**
     * In ATTRS_7_7F0400C6_7F04049E, each slot 0 to 6 has a constant. Slots 4 to 6 hold 2130969683,
     * 2130969757 and 2130969758. The first and last of these also sit at slots 2 and 3 of
     * ATTRS_4_0101000E_7F04049E.
     */
    public static final int ATTRS_7_7F0400C6_7F04049E_INDEX_0 = 0;
    public static final int ATTRS_10_0101020D_7F040608_INDEX_7 = 7;
    public static final int ATTRS_6_7F040592_7F0405D1_INDEX_2 = 2;
    public static final int ATTRS_5_7F040261_7F0403E5_INDEX_2 = 2;
    public static final int ATTRS_ONLY_7F04007B_INDEX_0 = 0;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_2 = 2;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_10 = 10;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_64 = 64;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_20 = 20;
    public static final int ATTRS_7_7F0400C6_7F04049E_INDEX_1 = 1;
    public static final int ATTRS_10_0101020D_7F040608_INDEX_8 = 8;
    public static final int ATTRS_6_7F040592_7F0405D1_INDEX_3 = 3;
    public static final int ATTRS_5_7F040261_7F0403E5_INDEX_3 = 3;
    /**
     * ATTRS_25_0101000E_7F0405D2 has constants for slot 0 and for slots 2 to 24; slot 1, which
     * holds 16842788, has none. Position 0 reads 16842766.
     */
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_0 = 0;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_3 = 3;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_11 = 11;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_65 = 65;
    /**
     * ATTRS_9_01010139_7F0405D3 has constants only for slots 1 to 8. Slot 0, which holds 16843065,
     * has no named position. Position 1 reads 2130969191.
     */
    public static final int ATTRS_9_01010139_7F0405D3_INDEX_1 = 1;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_21 = 21;
    public static final int ATTRS_7_7F0400C6_7F04049E_INDEX_2 = 2;
    public static final int ATTRS_10_0101020D_7F040608_INDEX_9 = 9;
    public static final int ATTRS_6_7F040592_7F0405D1_INDEX_4 = 4;
    public static final int ATTRS_5_7F040261_7F0403E5_INDEX_4 = 4;
    /**
     * In ATTRS_12_01010034_7F0405A7, each slot 0 to 11 has a constant. Position 0 reads 16842804,
     * the same id that opens ATTRS_42_01010034_7F040589 and ATTRS_27_01010034_7F0405F0.
     */
    public static final int ATTRS_12_01010034_7F0405A7_INDEX_0 = 0;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_2 = 2;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_4 = 4;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_12 = 12;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_66 = 66;
    public static final int ATTRS_9_01010139_7F0405D3_INDEX_2 = 2;
    public static final int ATTRS_24_0101011F_7F04047F_INDEX_23 = 23;
    public static final int ATTRS_7_7F0400C6_7F04049E_INDEX_3 = 3;
    public static final int ATTRS_6_7F040592_7F0405D1_INDEX_5 = 5;
    public static final int ATTRS_12_01010034_7F0405A7_INDEX_1 = 1;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_3 = 3;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_5 = 5;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_13 = 13;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_67 = 67;
    public static final int ATTRS_9_01010139_7F0405D3_INDEX_3 = 3;
    public static final int ATTRS_7_7F0400C6_7F04049E_INDEX_4 = 4;
    /**
     * In ATTRS_10_010101B7_7F0402B6, each slot 0 to 9 has a constant. Positions 0 to 3 read
     * 16843191 to 16843194, the same four ids found at slots 1 to 4 of ATTRS_22_010100D4_7F0405BA.
     */
    public static final int ATTRS_10_010101B7_7F0402B6_INDEX_0 = 0;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_0 = 0;
    public static final int ATTRS_12_01010034_7F0405A7_INDEX_2 = 2;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_4 = 4;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_6 = 6;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_14 = 14;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_68 = 68;
    public static final int ATTRS_9_01010139_7F0405D3_INDEX_4 = 4;
    public static final int ATTRS_7_7F0400C6_7F04049E_INDEX_5 = 5;
    public static final int ATTRS_10_010101B7_7F0402B6_INDEX_1 = 1;
    /**
     * ATTRS_3_010104B6_7F04031F and ATTRS_3_01010034_7F04031F share their last two ids, 16844159
     * and 2130969375, at positions 1 and 2. Only position 0 differs between them.
     */
    public static final int ATTRS_3_010104B6_7F04031F_INDEX_0 = 0;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_1 = 1;
    public static final int ATTRS_12_01010034_7F0405A7_INDEX_3 = 3;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_5 = 5;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_7 = 7;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_15 = 15;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_69 = 69;
    public static final int ATTRS_9_01010139_7F0405D3_INDEX_5 = 5;
    public static final int ATTRS_7_7F0400C6_7F04049E_INDEX_6 = 6;
    /**
     * ATTRS_7_7F040104_7F040494 has constants for slot 0 and slots 2 to 6. Slot 1, which holds
     * 2130969051, has none here, although that id has a constant in other sets, for example slot 3
     * of ATTRS_9_010100D4_7F040512.
     */
    public static final int ATTRS_7_7F040104_7F040494_INDEX_0 = 0;
    public static final int ATTRS_10_010101B7_7F0402B6_INDEX_2 = 2;
    public static final int ATTRS_3_010104B6_7F04031F_INDEX_1 = 1;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_2 = 2;
    public static final int ATTRS_12_01010034_7F0405A7_INDEX_4 = 4;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_6 = 6;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_8 = 8;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_16 = 16;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_70 = 70;
    public static final int ATTRS_9_01010139_7F0405D3_INDEX_6 = 6;
    /**
     * The only position constant for ATTRS_13_0101013F_7F040170 is slot 3, which reads 2130968750.
     * Its other twelve slots have no named position.
     */
    public static final int ATTRS_13_0101013F_7F040170_INDEX_3 = 3;
    public static final int ATTRS_7_7F040104_7F040494_INDEX_2 = 2;
    public static final int ATTRS_10_010101B7_7F0402B6_INDEX_3 = 3;
    public static final int ATTRS_3_010104B6_7F04031F_INDEX_2 = 2;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_3 = 3;
    public static final int ATTRS_12_01010034_7F0405A7_INDEX_5 = 5;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_7 = 7;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_9 = 9;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_17 = 17;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_71 = 71;
    public static final int ATTRS_9_01010139_7F0405D3_INDEX_7 = 7;
    /**
     * In ATTRS_3_7F04028C_7F04028F, slots 0 to 2 read 2130969228, 2130969230 and 2130969231. The
     * id 2130969229, which falls between the first two, belongs instead to
     * ATTRS_2_7F040289_7F04028D at position 1.
     */
    public static final int ATTRS_3_7F04028C_7F04028F_INDEX_0 = 0;
    public static final int ATTRS_7_7F040104_7F040494_INDEX_3 = 3;
    /**
     * In ATTRS_2_7F040289_7F04028D, position 0 reads 2130969225 and position 1 reads 2130969229.
     */
    public static final int ATTRS_2_7F040289_7F04028D_INDEX_0 = 0;
    public static final int ATTRS_10_010101B7_7F0402B6_INDEX_4 = 4;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_4 = 4;
    public static final int ATTRS_12_01010034_7F0405A7_INDEX_6 = 6;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_8 = 8;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_10 = 10;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_18 = 18;
    public static final int ATTRS_9_01010139_7F0405D3_INDEX_8 = 8;
    public static final int ATTRS_3_7F04028C_7F04028F_INDEX_1 = 1;
    public static final int ATTRS_7_7F040104_7F040494_INDEX_4 = 4;
    public static final int ATTRS_2_7F040289_7F04028D_INDEX_1 = 1;
    public static final int ATTRS_10_010101B7_7F0402B6_INDEX_5 = 5;
    public static final int ATTRS_3_01010034_7F04031F_INDEX_0 = 0;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_5 = 5;
    public static final int ATTRS_12_01010034_7F0405A7_INDEX_7 = 7;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_9 = 9;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_11 = 11;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_19 = 19;
    /**
     * In ATTRS_3_01010034_7F0401EC, each slot 0 to 2 has a constant, and positions 1 and 2 read
     * the consecutive ids 2130969067 and 2130969068.
     */
    public static final int ATTRS_3_01010034_7F0401EC_INDEX_0 = 0;
    /**
     * In ATTRS_9_010100D4_7F040512, each slot 0 to 8 has a constant. Positions 0 to 2 hold the
     * 0x0101 ids 16842964, 16843919 and 16844096, and the 0x7F04 ids start at position 3.
     */
    public static final int ATTRS_9_010100D4_7F040512_INDEX_0 = 0;
    /**
     * ATTRS_42_01010034_7F040589 has constants for slots 0 to 37 and 39 to 41. Slot 38, which
     * holds 2130969695, has none. Position 0 reads 16842804.
     */
    public static final int ATTRS_42_01010034_7F040589_INDEX_0 = 0;
    public static final int ATTRS_3_7F04028C_7F04028F_INDEX_2 = 2;
    public static final int ATTRS_7_7F040104_7F040494_INDEX_5 = 5;
    public static final int ATTRS_10_010101B7_7F0402B6_INDEX_6 = 6;
    public static final int ATTRS_3_01010034_7F04031F_INDEX_1 = 1;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_6 = 6;
    public static final int ATTRS_12_01010034_7F0405A7_INDEX_8 = 8;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_10 = 10;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_12 = 12;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_20 = 20;
    public static final int ATTRS_3_01010034_7F0401EC_INDEX_1 = 1;
    public static final int ATTRS_9_010100D4_7F040512_INDEX_1 = 1;
    public static final int ATTRS_17_7F04002C_7F040436_INDEX_0 = 0;
    public static final int ATTRS_42_01010034_7F040589_INDEX_1 = 1;
    public static final int ATTRS_7_7F040104_7F040494_INDEX_6 = 6;
    public static final int ATTRS_10_010101B7_7F0402B6_INDEX_7 = 7;
    public static final int ATTRS_3_01010034_7F04031F_INDEX_2 = 2;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_7 = 7;
    public static final int ATTRS_12_01010034_7F0405A7_INDEX_9 = 9;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_11 = 11;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_13 = 13;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_21 = 21;
    public static final int ATTRS_3_01010034_7F0401EC_INDEX_2 = 2;
    public static final int ATTRS_9_010100D4_7F040512_INDEX_2 = 2;
    public static final int ATTRS_17_7F04002C_7F040436_INDEX_1 = 1;
    public static final int ATTRS_42_01010034_7F040589_INDEX_2 = 2;
    /**
     * In ATTRS_2_7F0400F3_7F0400F6, positions 0 and 1 read 2130968819 and 2130968822.
     */
    public static final int ATTRS_2_7F0400F3_7F0400F6_INDEX_0 = 0;
    public static final int ATTRS_10_010101B7_7F0402B6_INDEX_8 = 8;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_8 = 8;
    public static final int ATTRS_12_01010034_7F0405A7_INDEX_10 = 10;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_12 = 12;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_14 = 14;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_22 = 22;
    public static final int ATTRS_9_010100D4_7F040512_INDEX_3 = 3;
    public static final int ATTRS_17_7F04002C_7F040436_INDEX_2 = 2;
    public static final int ATTRS_42_01010034_7F040589_INDEX_3 = 3;
    public static final int ATTRS_2_7F0400F3_7F0400F6_INDEX_1 = 1;
    /**
     * In ATTRS_2_7F040074_7F040075, positions 0 and 1 read the consecutive ids 2130968692 and
     * 2130968693.
     */
    public static final int ATTRS_2_7F040074_7F040075_INDEX_0 = 0;
    public static final int ATTRS_10_010101B7_7F0402B6_INDEX_9 = 9;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_9 = 9;
    public static final int ATTRS_12_01010034_7F0405A7_INDEX_11 = 11;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_13 = 13;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_15 = 15;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_23 = 23;
    public static final int ATTRS_9_010100D4_7F040512_INDEX_4 = 4;
    public static final int ATTRS_17_7F04002C_7F040436_INDEX_3 = 3;
    public static final int ATTRS_42_01010034_7F040589_INDEX_4 = 4;
    public static final int ATTRS_2_7F040074_7F040075_INDEX_1 = 1;
    /**
     * In ATTRS_6_01010220_7F04049B, each slot 0 to 5 has a constant, and positions 2 to 5 read the
     * consecutive ids 2130969752 to 2130969755.
     */
    public static final int ATTRS_6_01010220_7F04049B_INDEX_0 = 0;
    /**
     * In ATTRS_5_7F040333_7F0405AC, each slot 0 to 4 has a constant, and position 0 reads
     * 2130969395.
     */
    public static final int ATTRS_5_7F040333_7F0405AC_INDEX_0 = 0;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_10 = 10;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_14 = 14;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_16 = 16;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_24 = 24;
    /**
     * In ATTRS_8_01010034_7F04005C, each slot 0 to 7 has a constant. Slots 0 to 6 hold 0x0101 ids,
     * and only slot 7 holds a 0x7F04 id, 2130968668.
     */
    public static final int ATTRS_8_01010034_7F04005C_INDEX_0 = 0;
    public static final int ATTRS_9_010100D4_7F040512_INDEX_5 = 5;
    public static final int ATTRS_17_7F04002C_7F040436_INDEX_4 = 4;
    public static final int ATTRS_42_01010034_7F040589_INDEX_5 = 5;
    /**
     * In ATTRS_3_7F0400F4_7F040454, each slot 0 to 2 has a constant. Position 1 reads 2130969448,
     * the id that ATTRS_ONLY_7F040368 holds on its own.
     */
    public static final int ATTRS_3_7F0400F4_7F040454_INDEX_0 = 0;
    public static final int ATTRS_6_01010220_7F04049B_INDEX_1 = 1;
    /**
     * ATTRS_13_010101E5_7F040516 has constants for slots 0 to 7, 11 and 12. Slots 8, 9 and 10,
     * which hold 2130969687, 2130969695 and 2130969867, have none. Position 0 reads 16843237.
     */
    public static final int ATTRS_13_010101E5_7F040516_INDEX_0 = 0;
    public static final int ATTRS_5_7F040333_7F0405AC_INDEX_1 = 1;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_11 = 11;
    /**
     * ATTRS_27_01010034_7F0405F0 has only ten position constants, for slots 0, 3, 4, 7, 8, 9, 14,
     * 15, 22 and 25. For example, position 25 reads 2130970083, one slot before the last id,
     * 2130970096.
     */
    public static final int ATTRS_27_01010034_7F0405F0_INDEX_0 = 0;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_15 = 15;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_17 = 17;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_25 = 25;
    public static final int ATTRS_8_01010034_7F04005C_INDEX_1 = 1;
    public static final int ATTRS_9_010100D4_7F040512_INDEX_6 = 6;
    public static final int ATTRS_17_7F04002C_7F040436_INDEX_5 = 5;
    public static final int ATTRS_42_01010034_7F040589_INDEX_6 = 6;
    public static final int ATTRS_3_7F0400F4_7F040454_INDEX_1 = 1;
    /**
     * Slot 0 of ATTRS_17_0101000E_7F0405E2 reads 16842766, its only 0x0101 id; every slot from 1
     * onward holds a 0x7F04 id.
     */
    public static final int ATTRS_17_0101000E_7F0405E2_INDEX_0 = 0;
    public static final int ATTRS_6_01010220_7F04049B_INDEX_2 = 2;
    public static final int ATTRS_13_010101E5_7F040516_INDEX_1 = 1;
    public static final int ATTRS_5_7F040333_7F0405AC_INDEX_2 = 2;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_12 = 12;
    public static final int ATTRS_27_01010034_7F0405F0_INDEX_3 = 3;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_16 = 16;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_18 = 18;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_26 = 26;
    public static final int ATTRS_8_01010034_7F04005C_INDEX_2 = 2;
    public static final int ATTRS_9_010100D4_7F040512_INDEX_7 = 7;
    public static final int ATTRS_17_7F04002C_7F040436_INDEX_6 = 6;
    public static final int ATTRS_42_01010034_7F040589_INDEX_7 = 7;
    public static final int ATTRS_3_7F0400F4_7F040454_INDEX_2 = 2;
    public static final int ATTRS_17_0101000E_7F0405E2_INDEX_1 = 1;
    public static final int ATTRS_6_01010220_7F04049B_INDEX_3 = 3;
    public static final int ATTRS_13_010101E5_7F040516_INDEX_2 = 2;
    public static final int ATTRS_5_7F040333_7F0405AC_INDEX_3 = 3;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_13 = 13;
    public static final int ATTRS_27_01010034_7F0405F0_INDEX_4 = 4;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_17 = 17;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_19 = 19;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_27 = 27;
    public static final int ATTRS_8_01010034_7F04005C_INDEX_3 = 3;
    public static final int ATTRS_9_010100D4_7F040512_INDEX_8 = 8;
    public static final int ATTRS_17_7F04002C_7F040436_INDEX_7 = 7;
    public static final int ATTRS_42_01010034_7F040589_INDEX_8 = 8;
    public static final int ATTRS_17_0101000E_7F0405E2_INDEX_2 = 2;
    public static final int ATTRS_6_01010220_7F04049B_INDEX_4 = 4;
    public static final int ATTRS_13_010101E5_7F040516_INDEX_3 = 3;
    public static final int ATTRS_5_7F040333_7F0405AC_INDEX_4 = 4;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_14 = 14;
    public static final int ATTRS_27_01010034_7F0405F0_INDEX_7 = 7;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_18 = 18;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_20 = 20;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_28 = 28;
    public static final int ATTRS_8_01010034_7F04005C_INDEX_4 = 4;
    public static final int ATTRS_17_7F04002C_7F040436_INDEX_8 = 8;
    public static final int ATTRS_42_01010034_7F040589_INDEX_9 = 9;
    /**
     * In ATTRS_24_7F040105_7F0405BB, each slot 0 to 23 has a constant, and positions 0 to 2 read
     * the consecutive ids 2130968837 to 2130968839.
     */
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_0 = 0;
    public static final int ATTRS_17_0101000E_7F0405E2_INDEX_3 = 3;
    public static final int ATTRS_6_01010220_7F04049B_INDEX_5 = 5;
    public static final int ATTRS_13_010101E5_7F040516_INDEX_4 = 4;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_15 = 15;
    public static final int ATTRS_27_01010034_7F0405F0_INDEX_8 = 8;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_19 = 19;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_21 = 21;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_29 = 29;
    public static final int ATTRS_8_01010034_7F04005C_INDEX_5 = 5;
    public static final int ATTRS_17_7F04002C_7F040436_INDEX_9 = 9;
    public static final int ATTRS_42_01010034_7F040589_INDEX_10 = 10;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_1 = 1;
    public static final int ATTRS_17_0101000E_7F0405E2_INDEX_4 = 4;
    public static final int ATTRS_13_010101E5_7F040516_INDEX_5 = 5;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_16 = 16;
    public static final int ATTRS_27_01010034_7F0405F0_INDEX_9 = 9;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_20 = 20;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_22 = 22;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_30 = 30;
    public static final int ATTRS_8_01010034_7F04005C_INDEX_6 = 6;
    /**
     * In ATTRS_3_7F040311_7F040313, positions 0 to 2 read the consecutive ids 2130969361 to
     * 2130969363.
     */
    public static final int ATTRS_3_7F040311_7F040313_INDEX_0 = 0;
    public static final int ATTRS_17_7F04002C_7F040436_INDEX_10 = 10;
    public static final int ATTRS_42_01010034_7F040589_INDEX_11 = 11;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_2 = 2;
    public static final int ATTRS_17_0101000E_7F0405E2_INDEX_5 = 5;
    /**
     * Slot 0 of ATTRS_22_010100D4_7F0405BA reads 16842964, the same id that opens
     * ATTRS_9_010100D4_7F040512 and ATTRS_3_010100D4_7F04005D.
     */
    public static final int ATTRS_22_010100D4_7F0405BA_INDEX_0 = 0;
    public static final int ATTRS_13_010101E5_7F040516_INDEX_6 = 6;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_17 = 17;
    public static final int ATTRS_27_01010034_7F0405F0_INDEX_14 = 14;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_21 = 21;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_23 = 23;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_31 = 31;
    public static final int ATTRS_8_01010034_7F04005C_INDEX_7 = 7;
    public static final int ATTRS_3_7F040311_7F040313_INDEX_1 = 1;
    public static final int ATTRS_17_7F04002C_7F040436_INDEX_11 = 11;
    public static final int ATTRS_42_01010034_7F040589_INDEX_12 = 12;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_3 = 3;
    public static final int ATTRS_17_0101000E_7F0405E2_INDEX_6 = 6;
    public static final int ATTRS_22_010100D4_7F0405BA_INDEX_1 = 1;
    public static final int ATTRS_13_010101E5_7F040516_INDEX_7 = 7;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_18 = 18;
    public static final int ATTRS_27_01010034_7F0405F0_INDEX_15 = 15;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_22 = 22;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_24 = 24;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_32 = 32;
    public static final int ATTRS_3_7F040311_7F040313_INDEX_2 = 2;
    public static final int ATTRS_17_7F04002C_7F040436_INDEX_12 = 12;
    public static final int ATTRS_42_01010034_7F040589_INDEX_13 = 13;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_4 = 4;
    public static final int ATTRS_17_0101000E_7F0405E2_INDEX_7 = 7;
    public static final int ATTRS_22_010100D4_7F0405BA_INDEX_2 = 2;
    public static final int ATTRS_13_010101E5_7F040516_INDEX_11 = 11;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_19 = 19;
    public static final int ATTRS_27_01010034_7F0405F0_INDEX_22 = 22;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_23 = 23;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_25 = 25;
    public static final int ATTRS_76_0101000E_7F040524_INDEX_33 = 33;
    public static final int ATTRS_17_7F04002C_7F040436_INDEX_13 = 13;
    public static final int ATTRS_42_01010034_7F040589_INDEX_14 = 14;
    public static final int ATTRS_24_7F040105_7F0405BB_INDEX_5 = 5;
    public static final int ATTRS_17_0101000E_7F0405E2_INDEX_8 = 8;
    public static final int ATTRS_22_010100D4_7F0405BA_INDEX_3 = 3;
    public static final int ATTRS_13_010101E5_7F040516_INDEX_12 = 12;
    public static final int ATTRS_35_010100B3_7F0405C3_INDEX_20 = 20;
    public static final int ATTRS_27_01010034_7F0405F0_INDEX_25 = 25;
    public static final int ATTRS_25_0101000E_7F0405D2_INDEX_24 = 24;
    public static final int ATTRS_27_7F04052C_7F040548_INDEX_26 = 26;
    /**
     * This is the last position constant before the arrays. No array refers to a position
     * constant, so changing a position value does not alter any array. Changing an array's
     * contents or order must be matched by hand in the constants that point into it.
     */
    public static final int ATTRS_76_0101000E_7F040524_INDEX_34 = 34;
    /**
     * Unlike the int constants above, the array fields are not compile-time constants. Each array
     * is built when the class is initialized. final fixes only the reference, not the elements, so
     * one shared instance is seen by every reader, and writing an element changes it for all of
     * them. ATTRS_29_7F040053_7F0405B9 holds 29 ids in ascending order, and no position constant
     * points into it.
     */
    public static final int[] ATTRS_29_7F040053_7F0405B9 = new int[]{2130968659, 2130968666, 2130968667, 2130968932, 2130968933, 2130968934, 2130968935, 2130968936,
            2130968937, 2130968978, 2130969002, 2130969003, 2130969051, 2130969186, 2130969194, 2130969202,
            2130969203, 2130969207, 2130969226, 2130969253, 2130969394, 2130969547, 2130969601, 2130969609,
            2130969610, 2130969885, 2130969889, 2130970027, 2130970041};
    /**
     * One-element arrays like this accept only index 0. This one reads 16842931, which also opens
     * ATTRS_35_010100B3_7F0405C3, ATTRS_7_010100B3_7F040309 and ATTRS_4_010100B3_01010181.
     */
    public static final int[] ATTRS_ONLY_010100B3 = new int[]{16842931};
    /**
     * Holds 16843071, which is the first id of ATTRS_13_0101013F_7F040170 and slot 3 of
     * ATTRS_76_0101000E_7F040524.
     */
    public static final int[] ATTRS_ONLY_0101013F = new int[]{16843071};
    /**
     * A zero-length array: its length is 0, a loop over it runs no iterations, and any index,
     * including 0, throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] EMPTY_ATTRS = new int[0];
    /**
     * Shares its first and last ids with ATTRS_29_7F040053_7F0405B9, so the two names differ only
     * in the size part. It also holds 2130968830, which the 29-id array does not, so it is not a
     * subset of that array.
     */
    public static final int[] ATTRS_6_7F040053_7F0405B9 = new int[]{2130968659, 2130968666, 2130968830, 2130969186, 2130969889, 2130970041};
    public static final int[] ATTRS_2_7F0401F8_7F040290 = new int[]{2130969080, 2130969232};
    /**
     * Opens with its one 0x0101 id, 16842994, followed by seven 0x7F04 ids. Slots 3 and 4 hold the
     * consecutive pair 2130969383 and 2130969384.
     */
    public static final int[] ATTRS_8_010100F2_7F04049C = new int[]{16842994, 2130968740, 2130968743, 2130969383, 2130969384, 2130969543, 2130969738, 2130969756};
    /**
     * Holds only 0x0101 ids. ATTRS_6_0101011C_0101030D_COPY holds the same six values as a
     * separate array object. Arrays.equals on the two returns true while == returns false, and a
     * write to one does not show in the other.
     */
    public static final int[] ATTRS_6_0101011C_0101030D = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Ends with 16843161, which is the id that opens ATTRS_4_01010199_0101044B and the id that
     * ATTRS_ONLY_01010199 holds on its own.
     */
    public static final int[] ATTRS_2_010100D0_01010199 = new int[]{16842960, 16843161};
    public static final int[] ATTRS_4_01010199_0101044B = new int[]{16843161, 16843849, 16843850, 16843851};
    /**
     * Every slot here, 0 to 8, has a position constant, and ATTRS_9_010100D4_7F040512[3] reads
     * 2130969051.
     */
    public static final int[] ATTRS_9_010100D4_7F040512 = new int[]{16842964, 16843919, 16844096, 2130969051, 2130969084, 2130969371, 2130969372, 2130969373,
            2130969874};
    public static final int[] ATTRS_4_7F040509_7F04050F = new int[]{2130969865, 2130969866, 2130969870, 2130969871};
    public static final int[] ATTRS_3_7F040311_7F040313 = new int[]{2130969361, 2130969362, 2130969363};
    /**
     * Another zero-length array, separate from EMPTY_ATTRS: the two are equal by content but not
     * by reference.
     */
    public static final int[] NO_ATTRS = new int[0];
    public static final int[] ATTRS_4_01010119_7F0405A6 = new int[]{16843033, 2130969775, 2130970021, 2130970022};
    public static final int[] ATTRS_4_01010142_7F0405A0 = new int[]{16843074, 2130970014, 2130970015, 2130970016};
    public static final int[] ATTRS_7_01010034_01010393 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] ATTRS_22_01010034_7F040584 = new int[]{16842804, 2130968652, 2130968653, 2130968654, 2130968655, 2130968656, 2130969032, 2130969033,
            2130969034, 2130969035, 2130969037, 2130969038, 2130969039, 2130969040, 2130969056, 2130969117,
            2130969164, 2130969173, 2130969281, 2130969375, 2130969933, 2130969988};
    /**
     * The largest set here, with 127 ids. Slots 0 and 1 hold 0x0101 ids, followed by ascending
     * 0x7F04 ids that begin with the consecutive run 2130968578 to 2130968590. No position
     * constant points into it.
     */
    public static final int[] ATTRS_127_01010057_7F040601 = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
            2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
            2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
            2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
            2130968609, 2130968610, 2130968614, 2130968621, 2130968622, 2130968623, 2130968624, 2130968648,
            2130968710, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968745, 2130968746,
            2130968772, 2130968783, 2130968846, 2130968847, 2130968848, 2130968850, 2130968851, 2130968852,
            2130968853, 2130968878, 2130968880, 2130968902, 2130968947, 2130968999, 2130969000, 2130969001,
            2130969008, 2130969013, 2130969044, 2130969045, 2130969048, 2130969049, 2130969050, 2130969202,
            2130969220, 2130969379, 2130969380, 2130969381, 2130969382, 2130969385, 2130969386, 2130969387,
            2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969575, 2130969576,
            2130969577, 2130969600, 2130969602, 2130969636, 2130969639, 2130969640, 2130969641, 2130969678,
            2130969679, 2130969681, 2130969682, 2130969766, 2130969767, 2130969898, 2130969956, 2130969958,
            2130969959, 2130969960, 2130969962, 2130969963, 2130969964, 2130969965, 2130969976, 2130969977,
            2130970044, 2130970045, 2130970047, 2130970048, 2130970090, 2130970104, 2130970105, 2130970106,
            2130970107, 2130970108, 2130970109, 2130970110, 2130970111, 2130970112, 2130970113};
    /**
     * Ends with the consecutive pair 2130970088 and 2130970089 at slots 20 and 21, the last two
     * positions that have constants.
     */
    public static final int[] ATTRS_22_7F040054_7F0405E9 = new int[]{2130968660, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968676, 2130968677,
            2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130969204,
            2130969205, 2130969468, 2130969554, 2130969556, 2130970088, 2130970089};
    public static final int[] ATTRS_9_01010139_7F0405D3 = new int[]{16843065, 2130969191, 2130969227, 2130969487, 2130969728, 2130969730, 2130970059, 2130970062,
            2130970067};
    /**
     * Slots 3 to 9 hold the consecutive ids 2130969102 to 2130969108, so
     * ATTRS_17_7F04002C_7F040436_INDEX_5 reads 2130969104.
     */
    public static final int[] ATTRS_17_7F04002C_7F040436 = new int[]{2130968620, 2130968668, 2130969051, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106,
            2130969107, 2130969108, 2130969195, 2130969477, 2130969546, 2130969567, 2130969569, 2130969570,
            2130969654};
    public static final int[] ATTRS_3_01010140_7F04029F = new int[]{16843072, 2130968922, 2130969247};
    /**
     * Slots 4 to 8 hold the consecutive ids 2130968694 to 2130968698. 2130968699 is not in this
     * array (ATTRS_ONLY_7F04007B holds it alone), so slot 9 reads 2130968700.
     */
    public static final int[] ATTRS_24_0101011F_7F04047F = new int[]{16843039, 16843040, 16843840, 2130968668, 2130968694, 2130968695, 2130968696, 2130968697,
            2130968698, 2130968700, 2130968701, 2130968702, 2130968703, 2130969180, 2130969417, 2130969418,
            2130969419, 2130969567, 2130969569, 2130969570, 2130969573, 2130969687, 2130969695, 2130969727};
    public static final int[] ATTRS_ONLY_7F040033 = new int[]{2130968627};
    public static final int[] ATTRS_2_7F040423_7F04047E = new int[]{2130969635, 2130969726};
    /**
     * Begins with 16843071 and 16843072. The latter is also slot 0 of ATTRS_3_01010140_7F04029F.
     */
    public static final int[] ATTRS_13_0101013F_7F040170 = new int[]{16843071, 16843072, 2130968749, 2130968750, 2130968751, 2130968753, 2130968754, 2130968755,
            2130968938, 2130968939, 2130968941, 2130968942, 2130968944};
    public static final int[] ATTRS_4_01010108_7F0400C3 = new int[]{16843016, 2130968769, 2130968770, 2130968771};
    /**
     * Ascending throughout. Slots 0 to 6 are 0x0101 ids and slots 7 to 41 are 0x7F04 ids, with
     * slots 25 to 31 holding the consecutive run 2130968823 to 2130968829.
     */
    public static final int[] ATTRS_42_01010034_7F040589 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968775, 2130968776,
            2130968780, 2130968781, 2130968784, 2130968785, 2130968786, 2130968788, 2130968789, 2130968790,
            2130968791, 2130968792, 2130968793, 2130968794, 2130968799, 2130968800, 2130968801, 2130968803,
            2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130969069,
            2130969192, 2130969208, 2130969212, 2130969660, 2130969687, 2130969695, 2130969735, 2130969978,
            2130969993};
    public static final int[] ATTRS_7_7F0400C6_7F04049E = new int[]{2130968774, 2130968795, 2130968796, 2130968797, 2130969683, 2130969757, 2130969758};
    public static final int[] ATTRS_3_7F04028C_7F04028F = new int[]{2130969228, 2130969230, 2130969231};
    public static final int[] ATTRS_2_7F0400F3_7F0400F6 = new int[]{2130968819, 2130968822};
    public static final int[] ATTRS_3_7F0400F4_7F040454 = new int[]{2130968820, 2130969448, 2130969684};
    /**
     * Slots 4 to 11 hold the unbroken run 2130969086 to 2130969093, so the position constants 4 to
     * 11 step through consecutive ids.
     */
    public static final int[] ATTRS_24_7F040105_7F0405BB = new int[]{2130968837, 2130968838, 2130968839, 2130968945, 2130969086, 2130969087, 2130969088, 2130969089,
            2130969090, 2130969091, 2130969092, 2130969093, 2130969101, 2130969175, 2130969472, 2130969667,
            2130969669, 2130969875, 2130970027, 2130970029, 2130970030, 2130970037, 2130970040, 2130970043};
    public static final int[] ATTRS_2_7F0402CB_7F0402CC = new int[]{2130969291, 2130969292};
    public static final int[] ATTRS_5_010101A5_7F0402BD = new int[]{16843173, 16843551, 16844359, 2130968630, 2130969277};
    public static final int[] ATTRS_4_01010107_7F0400AC = new int[]{16843015, 2130968737, 2130968747, 2130968748};
    /**
     * No position constant points into this array. Much of its content reappears in
     * ATTRS_115_010100C4_7F040317 and ATTRS_122_010100C4_7F0405DA. All three open with 16842948
     * and contain the run 2130969144 to 2130969156.
     */
    public static final int[] ATTRS_124_010100C4_7F0405EF = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968633, 2130968636,
            2130968688, 2130968689, 2130968690, 2130968768, 2130968927, 2130968928, 2130969031, 2130969144,
            2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152,
            2130969153, 2130969154, 2130969155, 2130969156, 2130969158, 2130969159, 2130969160, 2130969161,
            2130969162, 2130969182, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298,
            2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306,
            2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314,
            2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322,
            2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330,
            2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338,
            2130969340, 2130969341, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350,
            2130969351, 2130969354, 2130969367, 2130969537, 2130969538, 2130969583, 2130969590, 2130969598,
            2130969630, 2130969631, 2130969632, 2130970070, 2130970072, 2130970074, 2130970095};
    /**
     * Unlike the 124- and 122-id arrays, slots 1 to 5 here hold the consecutive 0x0101 ids
     * 16842965 to 16842969. No position constant points into it.
     */
    public static final int[] ATTRS_115_010100C4_7F040317 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968688, 2130968689, 2130968690,
            2130968768, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968924, 2130968927,
            2130968928, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150,
            2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969158, 2130969159,
            2130969160, 2130969161, 2130969162, 2130969182, 2130969284, 2130969293, 2130969294, 2130969295,
            2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303,
            2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311,
            2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319,
            2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327,
            2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335,
            2130969336, 2130969337, 2130969338, 2130969340, 2130969341, 2130969345, 2130969346, 2130969347,
            2130969348, 2130969349, 2130969350, 2130969351, 2130969354, 2130969359, 2130969367};
    public static final int[] ATTRS_2_7F040162_7F0403FA = new int[]{2130968930, 2130969594};
    /**
     * Lacks 2130969311 and 2130969334, which the 124-id array contains, so the offsets within
     * their shared runs differ. No position constant points into it.
     */
    public static final int[] ATTRS_122_010100C4_7F0405DA = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968633, 2130968636, 2130968688, 2130968689, 2130968690, 2130968768, 2130968923, 2130968927,
            2130968928, 2130968998, 2130969031, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148,
            2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156,
            2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969182, 2130969293, 2130969294,
            2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302,
            2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310,
            2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319,
            2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327,
            2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969335, 2130969336,
            2130969337, 2130969338, 2130969340, 2130969341, 2130969345, 2130969346, 2130969347, 2130969348,
            2130969349, 2130969350, 2130969351, 2130969354, 2130969367, 2130969537, 2130969538, 2130969583,
            2130969590, 2130969598, 2130969632, 2130970072, 2130970074};
    public static final int[] ATTRS_2_7F0402BC_7F040511 = new int[]{2130969276, 2130969873};
    public static final int[] ATTRS_7_010100B3_7F040309 = new int[]{16842931, 2130969288, 2130969289, 2130969290, 2130969339, 2130969352, 2130969353};
    public static final int[] ATTRS_11_7F040045_7F040387 = new int[]{2130968645, 2130968972, 2130968973, 2130968974, 2130968975, 2130968976, 2130968977, 2130968979,
            2130968980, 2130968981, 2130969479};
    public static final int[] ATTRS_8_7F040042_7F04058F = new int[]{2130968642, 2130968643, 2130968685, 2130968845, 2130969036, 2130969179, 2130969765, 2130969999};
    /**
     * Holds 2130969051, an id that sits at different slots elsewhere: slot 3 of
     * ATTRS_9_010100D4_7F040512, slot 2 of ATTRS_17_7F04002C_7F040436 and slot 8 of
     * ATTRS_35_010100B3_7F0405C3. A position taken from one of those arrays cannot be used on
     * another.
     */
    public static final int[] ATTRS_ONLY_7F0401DB = new int[]{2130969051};
    public static final int[] ATTRS_7_7F040104_7F040494 = new int[]{2130968836, 2130969051, 2130969094, 2130969095, 2130969192, 2130969735, 2130969748};
    public static final int[] ATTRS_2_7F040074_7F040075 = new int[]{2130968692, 2130968693};
    /**
     * Slots 13 to 16 read 2130969687, 2130969695, 2130969735 and 2130970082. Only the last two of
     * these have position constants.
     */
    public static final int[] ATTRS_17_0101000E_7F0405E2 = new int[]{16842766, 2130968668, 2130968669, 2130968707, 2130969051, 2130969069, 2130969109, 2130969110,
            2130969192, 2130969206, 2130969470, 2130969608, 2130969660, 2130969687, 2130969695, 2130969735,
            2130970082};
    public static final int[] ATTRS_ONLY_7F040074 = new int[]{2130968692};
    public static final int[] ATTRS_2_7F0402B0_7F040320 = new int[]{2130969264, 2130969376};
    public static final int[] ATTRS_7_7F04024D_7F040253 = new int[]{2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171};
    public static final int[] ATTRS_10_01010532_7F0405DF = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969163, 2130969172, 2130969173, 2130969174,
            2130970079};
    public static final int[] ATTRS_3_01010109_7F040259 = new int[]{16843017, 16843264, 2130969177};
    /**
     * Differs from ATTRS_2_01010003_010100D1 only by holding 16842960. Dropping that id moves
     * 16842961 from position 2 here to position 1 there.
     */
    public static final int[] ATTRS_3_01010003_010100D1 = new int[]{16842755, 16842960, 16842961};
    public static final int[] ATTRS_2_01010003_010100D1 = new int[]{16842755, 16842961};
    public static final int[] ATTRS_12_0101019D_01010513 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};
    public static final int[] ATTRS_2_010101A5_01010514 = new int[]{16843173, 16844052};
    public static final int[] ATTRS_14_7F040038_7F0405F1 = new int[]{2130968632, 2130968704, 2130968730, 2130968946, 2130968969, 2130969221, 2130969222, 2130969223,
            2130969224, 2130969565, 2130969662, 2130969663, 2130969664, 2130970097};
    /**
     * These seven ids also fill slots 14 to 20 of ATTRS_24_0101011F_7F04047F in the same order, so
     * a position here plus 14 gives the slot of the same id there: 3 becomes 17, which reads
     * 2130969567.
     */
    public static final int[] ATTRS_7_7F040349_7F0403E5 = new int[]{2130969417, 2130969418, 2130969419, 2130969567, 2130969569, 2130969570, 2130969573};
    public static final int[] ATTRS_19_0101031F_7F0405DA = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968971, 2130969178, 2130969537, 2130969539, 2130970070, 2130970072,
            2130970074};
    public static final int[] ATTRS_21_0101031F_7F0405F7 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968971, 2130969178, 2130969537, 2130969539, 2130970072, 2130970074, 2130970099,
            2130970100, 2130970101, 2130970102, 2130970103};
    public static final int[] ATTRS_12_7F04018B_7F0405D8 = new int[]{2130968971, 2130969031, 2130969178, 2130969274, 2130969539, 2130969583, 2130969585, 2130969586,
            2130969587, 2130969588, 2130969759, 2130970072};
    public static final int[] ATTRS_21_0101031F_7F0405F6 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968971, 2130969178, 2130969537, 2130969539, 2130970072, 2130970074, 2130970098,
            2130970099, 2130970100, 2130970101, 2130970102};
    public static final int[] ATTRS_13_7F04025A_7F0405EE = new int[]{2130969178, 2130969539, 2130969540, 2130969541, 2130969557, 2130969559, 2130969560, 2130970076,
            2130970077, 2130970078, 2130970092, 2130970093, 2130970094};
    /**
     * Holds 76 ids, and no position constant points into it. Slots 16 to 49 hold the unbroken run
     * 2130969293 to 2130969326, and slot 50 jumps to 2130969328.
     */
    public static final int[] ATTRS_76_010100C4_7F040392 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968688, 2130968689, 2130968690, 2130968768, 2130968927, 2130968928, 2130969182, 2130969293,
            2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301,
            2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309,
            2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317,
            2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325,
            2130969326, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334,
            2130969335, 2130969336, 2130969337, 2130969338, 2130969340, 2130969341, 2130969345, 2130969346,
            2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969354, 2130969367, 2130969469,
            2130969474, 2130969486, 2130969490};
    public static final int[] ATTRS_9_010100AF_7F040486 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130969003, 2130969011, 2130969475, 2130969734};
    public static final int[] ATTRS_4_010100B3_01010181 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] ATTRS_2_7F040289_7F04028D = new int[]{2130969225, 2130969229};
    public static final int[] ATTRS_2_010102AC_010102AD = new int[]{16843436, 16843437};
    public static final int[] ATTRS_4_7F040055_7F040058 = new int[]{2130968661, 2130968662, 2130968663, 2130968664};
    public static final int[] ATTRS_6_7F04034C_7F040351 = new int[]{2130969420, 2130969421, 2130969422, 2130969423, 2130969424, 2130969425};
    public static final int[] ATTRS_6_01010220_7F04049B = new int[]{16843296, 16843916, 2130969752, 2130969753, 2130969754, 2130969755};
    /**
     * Six 0x0101 ids fill slots 0 to 5, and 0x7F04 ids start at slot 6 with 2130968668.
     */
    public static final int[] ATTRS_22_010100D4_7F0405BA = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968668, 2130968669, 2130968956,
            2130969051, 2130969207, 2130969209, 2130969210, 2130969211, 2130969213, 2130969214, 2130969660,
            2130969687, 2130969695, 2130969877, 2130969878, 2130970042};
    public static final int[] ATTRS_4_0101000E_7F04049E = new int[]{16842766, 2130968773, 2130969683, 2130969758};
    /**
     * Ends with the consecutive run 2130970118 to 2130970120 at slots 7 to 9, all of which have
     * position constants.
     */
    public static final int[] ATTRS_10_0101020D_7F040608 = new int[]{16843277, 2130968986, 2130968987, 2130968988, 2130968989, 2130969552, 2130969637, 2130970118,
            2130970119, 2130970120};
    public static final int[] ATTRS_10_010101B7_7F0402B6 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969245, 2130969257, 2130969258, 2130969265,
            2130969266, 2130969270};
    /**
     * Slots 2 to 6 hold 2130968775, 2130968777, 2130968778, 2130968779 and 2130968780. The first
     * and last of these also appear in the 42-id set, at slots 7 and 9.
     */
    public static final int[] ATTRS_13_010101E5_7F040516 = new int[]{16843237, 2130968752, 2130968775, 2130968777, 2130968778, 2130968779, 2130968780, 2130969660,
            2130969687, 2130969695, 2130969867, 2130969877, 2130969878};
    /**
     * Shares 16843015 and 2130968737 at positions 0 and 1 with ATTRS_4_01010107_7F0400AC.
     * 2130968747 sits at slot 5 here but at slot 2 there.
     */
    public static final int[] ATTRS_11_01010107_7F0405E4 = new int[]{16843015, 2130968737, 2130968739, 2130968741, 2130968742, 2130968747, 2130968767, 2130968782,
            2130969070, 2130969077, 2130970084};
    public static final int[] ATTRS_2_7F04050C_7F04050D = new int[]{2130969868, 2130969869};
    public static final int[] ATTRS_5_7F0401AC_7F0402C2 = new int[]{2130969004, 2130969009, 2130969010, 2130969012, 2130969282};
    public static final int[] ATTRS_2_7F0400AB_7F0405E4 = new int[]{2130968747, 2130970084};
    public static final int[] ATTRS_2_7F040457_7F04045F = new int[]{2130969687, 2130969695};
    public static final int[] ATTRS_6_7F040592_7F0405D1 = new int[]{2130970002, 2130970003, 2130970004, 2130970063, 2130970064, 2130970065};
    public static final int[] ATTRS_3_010104B6_7F04031F = new int[]{16843958, 16844159, 2130969375};
    public static final int[] ATTRS_3_01010034_7F04031F = new int[]{16842804, 16844159, 2130969375};
    public static final int[] ATTRS_2_7F0400F5_7F0402BB = new int[]{2130968821, 2130969275};
    public static final int[] ATTRS_5_7F040333_7F0405AC = new int[]{2130969395, 2130969397, 2130969546, 2130969886, 2130970028};
    /**
     * Holds only 0x0101 ids. 16843156 is at slot 2 here, slot 1 of ATTRS_6_0101011C_0101030D and
     * slot 4 of ATTRS_23_01010002_7F0405C2.
     */
    public static final int[] ATTRS_6_0101000E_010101E0 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * Thirteen 0x0101 ids fill slots 0 to 12, followed by ten 0x7F04 ids, ending with 2130970050.
     * No position constant points into it.
     */
    public static final int[] ATTRS_23_01010002_7F0405C2 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968631, 2130968931,
            2130969213, 2130969214, 2130969555, 2130969729, 2130970050};
    public static final int[] ATTRS_9_010100AE_7F040517 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969607, 2130969879};
    public static final int[] ATTRS_6_7F040393_7F040398 = new int[]{2130969491, 2130969492, 2130969493, 2130969494, 2130969495, 2130969496};
    public static final int[] ATTRS_10_7F040039_7F0405D8 = new int[]{2130968633, 2130968636, 2130969031, 2130969536, 2130969538, 2130969583, 2130969630, 2130969631,
            2130969632, 2130970072};
    public static final int[] ATTRS_2_7F0403D6_7F0403D9 = new int[]{2130969558, 2130969561};
    public static final int[] ATTRS_6_7F040040_7F040488 = new int[]{2130968640, 2130968970, 2130969284, 2130969497, 2130969537, 2130969736};
    public static final int[] ATTRS_2_7F04019E_7F0402C5 = new int[]{2130968990, 2130969285};
    public static final int[] ATTRS_3_7F04054A_7F04054C = new int[]{2130969930, 2130969931, 2130969932};
    public static final int[] ATTRS_5_01010155_7F040457 = new int[]{16843093, 16843097, 16843173, 2130969416, 2130969687};
    public static final int[] ATTRS_14_7F04005C_7F040384 = new int[]{2130968668, 2130969051, 2130969243, 2130969244, 2130969249, 2130969250, 2130969254, 2130969255,
            2130969256, 2130969268, 2130969269, 2130969270, 2130969280, 2130969476};
    public static final int[] ATTRS_5_7F040261_7F0403E5 = new int[]{2130969185, 2130969252, 2130969478, 2130969567, 2130969573};
    public static final int[] ATTRS_35_010100B3_7F0405C3 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968712, 2130969009, 2130969010, 2130969042,
            2130969051, 2130969185, 2130969244, 2130969246, 2130969248, 2130969249, 2130969250, 2130969251,
            2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263,
            2130969267, 2130969270, 2130969271, 2130969476, 2130969687, 2130969695, 2130969880, 2130969881,
            2130969882, 2130969883, 2130970051};
    public static final int[] ATTRS_2_7F0400F2_7F040549 = new int[]{2130968818, 2130969929};
    /**
     * Slots 11 to 15 hold the run 2130969770 to 2130969774, and slots 16 to 18 hold 2130970054 to
     * 2130970056. No position constant points into it.
     */
    public static final int[] ATTRS_19_7F040047_7F0405C8 = new int[]{2130968647, 2130969028, 2130969029, 2130969030, 2130969374, 2130969465, 2130969473, 2130969542,
            2130969550, 2130969563, 2130969661, 2130969770, 2130969771, 2130969772, 2130969773, 2130969774,
            2130970054, 2130970055, 2130970056};
    public static final int[] ATTRS_3_01010176_7F0403DC = new int[]{16843126, 16843465, 2130969564};
    public static final int[] ATTRS_ONLY_7F040508 = new int[]{2130969864};
    public static final int[] ATTRS_5_010100DC_7F0405EF = new int[]{16842972, 16843551, 2130969327, 2130969537, 2130970095};
    public static final int[] ATTRS_ONLY_7F040368 = new int[]{2130969448};
    public static final int[] ATTRS_2_7F040390_7F0405E7 = new int[]{2130969488, 2130970087};
    public static final int[] ATTRS_2_7F0403DE_7F0403E4 = new int[]{2130969566, 2130969572};
    /**
     * Opens with 16842948, like the 124-, 115- and 122-id arrays. Slots 3 to 7 hold the
     * consecutive ids 2130969111 to 2130969115.
     */
    public static final int[] ATTRS_12_010100C4_7F0404EE = new int[]{16842948, 16842987, 16842993, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115,
            2130969286, 2130969657, 2130969764, 2130969838};
    public static final int[] ATTRS_ONLY_7F040291 = new int[]{2130969233};
    public static final int[] ATTRS_ONLY_7F04007B = new int[]{2130968699};
    public static final int[] ATTRS_12_01010034_7F0405A7 = new int[]{16842804, 16843087, 16843088, 2130968991, 2130968993, 2130969051, 2130969176, 2130969193,
            2130969546, 2130969877, 2130969878, 2130970023};
    /**
     * Seven 0x0101 ids fill slots 0 to 6. Of these, only slots 0, 3 and 4 (16842804, 16843087 and
     * 16843088) have position constants.
     */
    public static final int[] ATTRS_27_01010034_7F0405F0 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968634, 2130968635,
            2130968651, 2130968823, 2130968921, 2130968992, 2130969181, 2130969185, 2130969193, 2130969215,
            2130969283, 2130969633, 2130969634, 2130969675, 2130969676, 2130969677, 2130969884, 2130969893,
            2130970083, 2130970096};
    /**
     * Slots 0 to 4 hold 2130968951 to 2130968955. The run then skips two ids, so slot 5 reads
     * 2130968958 rather than 2130968956.
     */
    public static final int[] ATTRS_10_7F040177_7F040182 = new int[]{2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968958, 2130968959, 2130968960,
            2130968961, 2130968962};
    /**
     * Shares 2130968938, 2130968939, 2130968941, 2130968942 and 2130968944 with
     * ATTRS_13_0101013F_7F040170, where they fill slots 8 to 12. Here they sit at slots 0, 1, 3, 4
     * and 6.
     */
    public static final int[] ATTRS_11_7F04016A_7F040516 = new int[]{2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130969687,
            2130969695, 2130969877, 2130969878};
    /**
     * The first five ids, 16843039 to 2130968694, match slots 0 to 4 of
     * ATTRS_24_0101011F_7F04047F, so those positions line up between the two arrays; slot 5 here
     * reads 2130968950 instead.
     */
    public static final int[] ATTRS_8_0101011F_7F04045F = new int[]{16843039, 16843040, 16843840, 2130968668, 2130968694, 2130968950, 2130969687, 2130969695};
    /**
     * Slot 9 holds 2130969489, and slots 10 and 11 hold 2130970000 and 2130970001. Positions past
     * slot 0 in this array use the constants declared for slots 2 to 24.
     */
    public static final int[] ATTRS_25_0101000E_7F0405D2 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969183, 2130969184, 2130969278, 2130969279,
            2130969489, 2130970000, 2130970001, 2130970005, 2130970006, 2130970007, 2130970011, 2130970012,
            2130970013, 2130970017, 2130970018, 2130970019, 2130970059, 2130970060, 2130970061, 2130970066};
    public static final int[] ATTRS_3_7F0404A1_7F0404A3 = new int[]{2130969761, 2130969762, 2130969763};
    public static final int[] ATTRS_10_0101011F_7F04045F = new int[]{16843039, 2130968612, 2130968637, 2130968665, 2130968668, 2130968669, 2130969051, 2130969466,
            2130969687, 2130969695};
    public static final int[] ATTRS_5_010100B2_7F040401 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969601};
    public static final int[] ATTRS_2_010100D0_7F040161 = new int[]{16842960, 2130968929};
    /**
     * Same six values, in the same order, as ATTRS_6_0101011C_0101030D, but a separate array
     * object.
     */
    public static final int[] ATTRS_6_0101011C_0101030D_COPY = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] ATTRS_ONLY_01010199 = new int[]{16843161};
    public static final int[] ATTRS_ONLY_7F0401A2 = new int[]{2130968994};
    public static final int[] ATTRS_14_01010124_7F0405D5 = new int[]{16843044, 16843045, 16843074, 2130969737, 2130969769, 2130969896, 2130969897, 2130969899,
            2130970008, 2130970009, 2130970010, 2130970058, 2130970068, 2130970069};
    public static final int[] ATTRS_ONLY_7F0405E4 = new int[]{2130970084};
    public static final int[] ATTRS_3_01010002_0101014F = new int[]{16842754, 16842994, 16843087};
    public static final int[] ATTRS_27_7F04052C_7F040548 = new int[]{2130969900, 2130969901, 2130969902, 2130969903, 2130969904, 2130969905, 2130969906, 2130969907,
            2130969908, 2130969909, 2130969910, 2130969911, 2130969912, 2130969913, 2130969914, 2130969915,
            2130969916, 2130969917, 2130969918, 2130969919, 2130969920, 2130969921, 2130969923, 2130969924,
            2130969926, 2130969927, 2130969928};
    public static final int[] ATTRS_16_01010095_7F040584 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969164, 2130969173, 2130969933, 2130969988};
    public static final int[] ATTRS_ONLY_7F04057F = new int[]{2130969983};
    /**
     * Holds 72 ids, so valid positions run 0 to 71, and INDEX_71 is the highest constant for it.
     * Reading index 72 or above throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] ATTRS_76_0101000E_7F040524 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968719, 2130968720,
            2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728,
            2130968729, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130969059,
            2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969071,
            2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969078, 2130969079, 2130969085,
            2130969187, 2130969188, 2130969189, 2130969190, 2130969198, 2130969199, 2130969200, 2130969201,
            2130969578, 2130969579, 2130969580, 2130969581, 2130969582, 2130969591, 2130969592, 2130969593,
            2130969604, 2130969605, 2130969606, 2130969687, 2130969695, 2130969843, 2130969844, 2130969845,
            2130969846, 2130969847, 2130969848, 2130969849, 2130969890, 2130969891, 2130969892};
    public static final int[] ATTRS_3_01010034_7F0401EC = new int[]{16842804, 2130969067, 2130969068};
    /**
     * Slots 5 to 10 hold 2130968932 to 2130968937, the same consecutive run found in
     * ATTRS_29_7F040053_7F0405B9. No position constant points into it.
     */
    public static final int[] ATTRS_30_010100AF_7F0405B7 = new int[]{16842927, 16843072, 2130968738, 2130968831, 2130968833, 2130968932, 2130968933, 2130968934,
            2130968935, 2130968936, 2130968937, 2130969394, 2130969396, 2130969467, 2130969476, 2130969544,
            2130969545, 2130969601, 2130969885, 2130969887, 2130969888, 2130970027, 2130970031, 2130970032,
            2130970033, 2130970034, 2130970035, 2130970036, 2130970038, 2130970039};
    public static final int[] ATTRS_8_01010034_7F04005C = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968668};
    /**
     * Slots 0 to 8 hold the consecutive 0x0101 ids 16843552 to 16843560, followed by 16843770,
     * 16843840 and the single 0x7F04 id 2130970070.
     */
    public static final int[] ATTRS_12_01010320_7F0405D6 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130970070};
    public static final int[] ATTRS_11_010100D0_7F0405D9 = new int[]{16842960, 2130968657, 2130968925, 2130968926, 2130969046, 2130969285, 2130969534, 2130969583,
            2130969839, 2130970071, 2130970073};
    /**
     * Slot 0 holds 2130968929, which is also slot 1 of ATTRS_2_010100D0_7F040161. Slots 1 to 4
     * hold the consecutive ids 2130969650 to 2130969653.
     */
    public static final int[] ATTRS_5_7F040161_7F040435 = new int[]{2130968929, 2130969650, 2130969651, 2130969652, 2130969653};
    public static final int[] ATTRS_5_01010000_7F04058E = new int[]{16842752, 16842970, 2130969568, 2130969571, 2130969998};
    /**
     * Its three ids match slots 0, 6 and 7 of ATTRS_22_010100D4_7F0405BA, which shows that an id's
     * slot depends on the array it is read from.
     */
    public static final int[] ATTRS_3_010100D4_7F04005D = new int[]{16842964, 2130968668, 2130968669};
    /**
     * Holds 16842948, the id at slot 0 of the 124-, 115-, 122- and 76-id arrays that share the
     * 010100C4 name part, and at slot 1 of ATTRS_9_010100AF_7F040486.
     */
    public static final int[] ATTRS_ONLY_010100C4 = new int[]{16842948};
    /**
     * Holds 16842960, 16842994 and 16842995. 16842994 is also the only 0x0101 id of
     * ATTRS_8_010100F2_7F04049C, at slot 0.
     */
    public static final int[] ATTRS_3_010100D0_010100F3 = new int[]{16842960, 16842994, 16842995};
}
