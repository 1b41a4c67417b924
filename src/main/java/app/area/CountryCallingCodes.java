/*
 * Holds a fixed table of 237 entries, each pairing a letter code with a digit string that starts
 * with "00", plus two Android string resource ids: one for a label and one for a currency symbol.
 * getCountryCallingCodes builds the whole table as a new ArrayList on every call.
 * findByCountryCode calls it and walks the result to return the first entry whose countryCode
 * field equals the given code, ignoring case. The class has no fields, so calls never share state
 * and need no set-up order, and every lookup rebuilds the table from scratch.
 */
package app.area;

import android.text.TextUtils;

import com.pelnoren.audiobook.app.area.CountryCallingCodesEntity;
import com.mayday.readit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared final and holds no fields, so an instance is only a handle for the two methods. Callers
 * create it with the implicit no-argument constructor and can make as many as they like, since no
 * entries are kept between calls or shared between instances.
 */
public final class CountryCallingCodes {

    // Returns null when the code is empty or no entry matches.
    public CountryCallingCodesEntity findByCountryCode(String countryCode) {
        // TextUtils.isEmpty is true for both null and "", so a null argument goes straight to the
        // final return instead of throwing inside equalsIgnoreCase. Empty input never reaches the
        // loop, so an entry whose countryCode is "" can never be returned from here. A string of
        // spaces is not empty, so it passes this check and is compared against every entry.
        if (!TextUtils.isEmpty(countryCode)) {
            // getCountryCallingCodes returns a raw List, and here it is assigned to a typed list.
            // This compiles because of the raw type. The elements really are
            // CountryCallingCodesEntity objects, because that method adds nothing else. The list
            // is new for this call, so nothing built here carries over to the next lookup.
            List<CountryCallingCodesEntity> countryCallingCodesEntities = getCountryCallingCodes();
            // The scan follows insertion order, the same order in which the entries are added in
            // getCountryCallingCodes. A hit partway through stops the walk, but the whole list has
            // already been built by then.
            for (CountryCallingCodesEntity codesEntity : countryCallingCodesEntities) {
                // equalsIgnoreCase is called on the argument, which is known to be non-null here,
                // so an entity whose countryCode is null simply compares false. The comparison
                // ignores case but not length, so "MN" and "MNE" are different keys: "mne" finds
                // the entry built with "00382", and "MN" finds the one built with "00976".
                if (countryCode.equalsIgnoreCase(codesEntity.countryCode)) {
                    // Returns at the first hit in list order. The non-empty letter codes passed in
                    // this table do not repeat, even ignoring case, so order does not change which
                    // entry a code finds. A new entry that reused an existing letter code would be
                    // hidden behind the earlier one.
                    return codesEntity;
                }
            }
        }
        // Reached for null, "", spaces, or any code not in the table. A longer or shorter form of
        // a listed code does not match, so "USA" finds nothing even though "US" is present. A miss
        // is reported only by this null, never by an exception, so callers must check the result
        // before using it.
        return null;
    }

    /**
     * Returns a raw List, so outside this class the elements are typed as Object unless the caller
     * casts them or assigns the list to a typed one, as findByCountryCode does. Each call
     * allocates a fresh ArrayList and 237 new entities. A caller may therefore sort, filter or
     * remove items without affecting any other caller, but calling this in a loop repeats all that
     * allocation.
     */
    public List getCountryCallingCodes() {
        // Entries are appended in a fixed order, and callers receive them in that order. The first
        // seven are CN, TW, HK, MO, MY, US and SG, followed by the rest in the order written
        // below. Moving an add call moves that entry in every returned list and in the scan order
        // of findByCountryCode.
        List<CountryCallingCodesEntity> list = new ArrayList<CountryCallingCodesEntity>();
        // Each call passes four values: a letter code, a digit string beginning with "00", a
        // resource id for the label, and a resource id for the currency symbol. Keeping the digits
        // as a String preserves the leading zeros; parsed as an int, "0086" would become 86 and
        // lose its prefix.
        list.add(new CountryCallingCodesEntity("CN", "0086", R.string.country_calling_code_cn,
                R.string.currency_symbol_cn));
        // TW and HK, like CN, MY and SG, pass a currency_symbol resource named after their own
        // letter code. Those five are the only entries whose fourth argument is not
        // currency_symbol_us, so reading the currency id yields a separate symbol only for them.
        list.add(new CountryCallingCodesEntity("TW", "00886",
                R.string.country_calling_code_tw, R.string.currency_symbol_tw));
        // HK passes "00852", five characters long, while CN above passes four. The digit strings
        // in this table run from three characters ("001", "007") up to eight ("00441481"). Code
        // that formats or parses them must not assume a fixed length.
        list.add(new CountryCallingCodesEntity("HK", "00852",
                R.string.country_calling_code_hk, R.string.currency_symbol_hk));
        // MO sits in the leading group but passes currency_symbol_us, the same id that every entry
        // from AF onward passes. Within the first seven entries, only MO and US use that shared
        // id.
        list.add(new CountryCallingCodesEntity("MO", "00853",
                R.string.country_calling_code_mo, R.string.currency_symbol_us));
        // MY passes currency_symbol_my, the last of the five own-symbol ids, apart from SG two
        // lines below.
        list.add(new CountryCallingCodesEntity("MY", "0060",
                R.string.country_calling_code_my, R.string.currency_symbol_my));
        // US and CA both pass "001", and several later entries, such as AI with "001264" and BS
        // with "001242", add three more digits to that same start. Any search that matches a phone
        // number against these strings by prefix has to prefer the longest match, because
        // "001264..." also starts with "001".
        list.add(new CountryCallingCodesEntity("US", "001",
                R.string.country_calling_code_us, R.string.currency_symbol_us));
        // SG passes currency_symbol_sg. It is the last entry in the table with a currency id other
        // than currency_symbol_us.
        list.add(new CountryCallingCodesEntity("SG", "0065",
                R.string.country_calling_code_sg, R.string.currency_symbol_sg));
        // The label and currency arguments are int constants from the generated R class, so every
        // new entry needs matching string resources. A name with no resource fails the build
        // rather than the lookup. The entity receives ids, not text, so the wording shown comes
        // from whichever resources apply when the id is later resolved through Android Resources.
        list.add(new CountryCallingCodesEntity("AF", "0093",
                R.string.country_calling_code_af, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("AL", "00355",
                R.string.country_calling_code_al, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("DZ", "00213",
                R.string.country_calling_code_dz, R.string.currency_symbol_us));
        // AS passes "00684". Like most entries from here on, it takes a five-character string,
        // while entries such as AR ("0054") and AU ("0061") take four.
        list.add(new CountryCallingCodesEntity("AS", "00684",
                R.string.country_calling_code_as, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("AD", "00376",
                R.string.country_calling_code_ad, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("AO", "00244",
                R.string.country_calling_code_ao, R.string.currency_symbol_us));
        // AI passes "001264", which begins with the "001" passed by US and CA. Six-character
        // strings of this shape recur for AG, BS, BB, BM, KY, DM, DO and others further down.
        list.add(new CountryCallingCodesEntity("AI", "001264",
                R.string.country_calling_code_ai, R.string.currency_symbol_us));
        // AQ passes "00672". NF, further down, passes "006723", a string that begins with these
        // same five characters.
        list.add(new CountryCallingCodesEntity("AQ", "00672",
                R.string.country_calling_code_aq, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("AG", "001268",
                R.string.country_calling_code_ag, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("AR", "0054",
                R.string.country_calling_code_ar, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("AM", "00374",
                R.string.country_calling_code_am, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("AW", "00297",
                R.string.country_calling_code_aw, R.string.currency_symbol_us));
        // AU passes "0061", and CX and CC further down pass the same string. The digit string is
        // not a unique key across entries. Lookup by letter code in findByCountryCode is
        // unaffected by such repeats, but any search by digits would meet several entries.
        list.add(new CountryCallingCodesEntity("AU", "0061",
                R.string.country_calling_code_au, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("AT", "0043",
                R.string.country_calling_code_at, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("AZ", "00994",
                R.string.country_calling_code_az, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("BS", "001242",
                R.string.country_calling_code_bs, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("BH", "00973",
                R.string.country_calling_code_bh, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("BD", "00880",
                R.string.country_calling_code_bd, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("BB", "001246",
                R.string.country_calling_code_bb, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("BY", "00375",
                R.string.country_calling_code_by, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("BE", "0032",
                R.string.country_calling_code_be, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("BZ", "00501",
                R.string.country_calling_code_bz, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("BJ", "00229",
                R.string.country_calling_code_bj, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("BM", "001441",
                R.string.country_calling_code_bm, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("BT", "00975",
                R.string.country_calling_code_bt, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("BO", "00591",
                R.string.country_calling_code_bo, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("BA", "00387",
                R.string.country_calling_code_ba, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("BW", "00267",
                R.string.country_calling_code_bw, R.string.currency_symbol_us));
        // BR passes "0055", one of the four-character strings. These all follow the pattern "00"
        // plus two digits.
        list.add(new CountryCallingCodesEntity("BR", "0055",
                R.string.country_calling_code_br, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("IO", "00246",
                R.string.country_calling_code_io, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("BN", "00673",
                R.string.country_calling_code_bn, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("BG", "00359",
                R.string.country_calling_code_bg, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("BF", "00226",
                R.string.country_calling_code_bf, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("BI", "00257",
                R.string.country_calling_code_bi, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("KH", "00855",
                R.string.country_calling_code_kh, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("CM", "00237",
                R.string.country_calling_code_cm, R.string.currency_symbol_us));
        // CA repeats US's "001" exactly. Searching the list by digit string for "001" therefore
        // yields US first, because US is added earlier in the list.
        list.add(new CountryCallingCodesEntity("CA", "001",
                R.string.country_calling_code_ca, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("CV", "00238",
                R.string.country_calling_code_cv, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("KY", "001345",
                R.string.country_calling_code_ky, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("CF", "00236",
                R.string.country_calling_code_cf, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("TD", "00235",
                R.string.country_calling_code_td, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("CL", "0056",
                R.string.country_calling_code_cl, R.string.currency_symbol_us));
        // CX and CC, on the next entry, both repeat AU's "0061". That makes three entries in a row
        // of the table share one digit string while keeping distinct letter codes and label ids.
        list.add(new CountryCallingCodesEntity("CX", "0061",
                R.string.country_calling_code_cx, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("CC", "0061",
                R.string.country_calling_code_cc, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("CO", "0057",
                R.string.country_calling_code_co, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("KM", "00269",
                R.string.country_calling_code_km, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("CG", "00242",
                R.string.country_calling_code_cg, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("ZR", "00243",
                R.string.country_calling_code_zr, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("CK", "00682",
                R.string.country_calling_code_ck, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("CR", "00506",
                R.string.country_calling_code_cr, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("HR", "00385",
                R.string.country_calling_code_hr, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("CU", "0053",
                R.string.country_calling_code_cu, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("CY", "00357",
                R.string.country_calling_code_cy, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("CZ", "00420",
                R.string.country_calling_code_cz, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("DK", "0045",
                R.string.country_calling_code_dk, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("DJ", "00253",
                R.string.country_calling_code_dj, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("DM", "001767",
                R.string.country_calling_code_dm, R.string.currency_symbol_us));
        // DO passes "001849", another six-character string starting with "001", just after DM's
        // "001767".
        list.add(new CountryCallingCodesEntity("DO", "001849",
                R.string.country_calling_code_do, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("TP", "00670",
                R.string.country_calling_code_tp, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("EC", "00593",
                R.string.country_calling_code_ec, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("EG", "0020",
                R.string.country_calling_code_eg, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("SV", "00503",
                R.string.country_calling_code_sv, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("GQ", "00240",
                R.string.country_calling_code_gq, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("ER", "00291",
                R.string.country_calling_code_er, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("EE", "00372",
                R.string.country_calling_code_ee, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("ET", "00251",
                R.string.country_calling_code_et, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("FK", "00500",
                R.string.country_calling_code_fk, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("FO", "00298",
                R.string.country_calling_code_fo, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("FJ", "00679",
                R.string.country_calling_code_fj, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("FI", "00358",
                R.string.country_calling_code_fi, R.string.currency_symbol_us));
        // FR and FX, on the next entry, both pass "0033". As with other shared strings, only the
        // letter code and the label id tell them apart.
        list.add(new CountryCallingCodesEntity("FR", "0033",
                R.string.country_calling_code_fr, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("FX", "0033",
                R.string.country_calling_code_fx, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("GF", "00594",
                R.string.country_calling_code_gf, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("PF", "00689",
                R.string.country_calling_code_pf, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("GA", "00241",
                R.string.country_calling_code_ga, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("GM", "00220",
                R.string.country_calling_code_gm, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("GE", "00995",
                R.string.country_calling_code_ge, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("DE", "0049",
                R.string.country_calling_code_de, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("GH", "00233",
                R.string.country_calling_code_gh, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("GI", "00350",
                R.string.country_calling_code_gi, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("GR", "0030",
                R.string.country_calling_code_gr, R.string.currency_symbol_us));
        // GL passes "0045", the same string DK passes earlier in the list.
        list.add(new CountryCallingCodesEntity("GL", "0045",
                R.string.country_calling_code_gl, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("GD", "001473",
                R.string.country_calling_code_gd, R.string.currency_symbol_us));
        // GP passes "00590". The entry built with "" and the label id
        // country_calling_code_unknown05 near the end of the list passes the same string.
        list.add(new CountryCallingCodesEntity("GP", "00590",
                R.string.country_calling_code_gp, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("GU", "001671",
                R.string.country_calling_code_gu, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("GT", "00502",
                R.string.country_calling_code_gt, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("GN", "00224",
                R.string.country_calling_code_gn, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("GW", "00245",
                R.string.country_calling_code_gw, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("GY", "00592",
                R.string.country_calling_code_gy, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("HT", "00509",
                R.string.country_calling_code_ht, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("HN", "00504",
                R.string.country_calling_code_hn, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("HU", "0036",
                R.string.country_calling_code_hu, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("IS", "00354",
                R.string.country_calling_code_is, R.string.currency_symbol_us));
        // IN passes "0091". Entries from here to the tail keep the same four-argument shape and
        // all use currency_symbol_us.
        list.add(new CountryCallingCodesEntity("IN", "0091",
                R.string.country_calling_code_in, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("ID", "0062",
                R.string.country_calling_code_id, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("IR", "0098",
                R.string.country_calling_code_ir, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("IQ", "00964",
                R.string.country_calling_code_iq, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("IE", "00353",
                R.string.country_calling_code_ie, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("IL", "00972",
                R.string.country_calling_code_il, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("IT", "0039",
                R.string.country_calling_code_it, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("JM", "001876",
                R.string.country_calling_code_jm, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("JP", "0081",
                R.string.country_calling_code_jp, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("JO", "00962",
                R.string.country_calling_code_jo, R.string.currency_symbol_us));
        // KZ passes "007". RU, ABH and the entry built with "" and country_calling_code_unknown01
        // pass the same string, so four entries share it.
        list.add(new CountryCallingCodesEntity("KZ", "007",
                R.string.country_calling_code_kz, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("KE", "00254",
                R.string.country_calling_code_ke, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("KW", "00965",
                R.string.country_calling_code_kw, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("KG", "00996",
                R.string.country_calling_code_kg, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("LV", "00371",
                R.string.country_calling_code_lv, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("LB", "00961",
                R.string.country_calling_code_lb, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("LS", "00266",
                R.string.country_calling_code_ls, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("LR", "00231",
                R.string.country_calling_code_lr, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("LY", "00218",
                R.string.country_calling_code_ly, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("LI", "00423",
                R.string.country_calling_code_li, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("LT", "00370",
                R.string.country_calling_code_lt, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("LU", "00352",
                R.string.country_calling_code_lu, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("MG", "00261",
                R.string.country_calling_code_mg, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("MW", "00265",
                R.string.country_calling_code_mw, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("MV", "00960",
                R.string.country_calling_code_mv, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("ML", "00223",
                R.string.country_calling_code_ml, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("MT", "00356",
                R.string.country_calling_code_mt, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("MH", "00692",
                R.string.country_calling_code_mh, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("MQ", "00596",
                R.string.country_calling_code_mq, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("MR", "00222",
                R.string.country_calling_code_mr, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("MU", "00230",
                R.string.country_calling_code_mu, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("YT", "00262",
                R.string.country_calling_code_yt, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("MX", "0052",
                R.string.country_calling_code_mx, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("FM", "00691",
                R.string.country_calling_code_fm, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("MD", "00373",
                R.string.country_calling_code_md, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("MC", "00377",
                R.string.country_calling_code_mc, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("MN", "00976",
                R.string.country_calling_code_mn, R.string.currency_symbol_us));
        // MNE is a three-letter code, unlike the two-letter MN just above. The table mixes both
        // lengths, SRB, ABH, LAO, MKD, KNA, VCT, STP and SSD being the other three-letter ones,
        // and findByCountryCode matches only the exact form stored.
        list.add(new CountryCallingCodesEntity("MNE", "00382",
                R.string.country_calling_code_mne, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("MS", "001664",
                R.string.country_calling_code_ms, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("MA", "00212",
                R.string.country_calling_code_ma, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("MZ", "00258",
                R.string.country_calling_code_mz, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("MM", "0095",
                R.string.country_calling_code_mm, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("NA", "00264",
                R.string.country_calling_code_na, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("NR", "00674",
                R.string.country_calling_code_nr, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("NP", "00977",
                R.string.country_calling_code_np, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("NL", "0031",
                R.string.country_calling_code_nl, R.string.currency_symbol_us));
        // AN passes "00599", and NC on the next entry passes "00687". Both are five-character
        // strings like most of this stretch.
        list.add(new CountryCallingCodesEntity("AN", "00599",
                R.string.country_calling_code_an, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("NC", "00687",
                R.string.country_calling_code_nc, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("NZ", "0064",
                R.string.country_calling_code_nz, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("NI", "00505",
                R.string.country_calling_code_ni, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("NE", "00227",
                R.string.country_calling_code_ne, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("NG", "00234",
                R.string.country_calling_code_ng, R.string.currency_symbol_us));
        // NF passes "006723", six characters that begin with AQ's "00672". This is another place
        // where one string is a prefix of another.
        list.add(new CountryCallingCodesEntity("NF", "006723",
                R.string.country_calling_code_nf, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("KP", "00850",
                R.string.country_calling_code_kp, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("MP", "001670",
                R.string.country_calling_code_mp, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("NO", "0047",
                R.string.country_calling_code_no, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("OM", "00968",
                R.string.country_calling_code_om, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("PK", "0092",
                R.string.country_calling_code_pk, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("PW", "00680",
                R.string.country_calling_code_pw, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("PS", "00970",
                R.string.country_calling_code_ps, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("PA", "00507",
                R.string.country_calling_code_pa, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("PG", "00675",
                R.string.country_calling_code_pg, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("PY", "00595",
                R.string.country_calling_code_py, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("PE", "0051",
                R.string.country_calling_code_pe, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("PH", "0063",
                R.string.country_calling_code_ph, R.string.currency_symbol_us));
        // PN passes "0064", the same string NZ passes a few entries earlier.
        list.add(new CountryCallingCodesEntity("PN", "0064",
                R.string.country_calling_code_pn, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("PL", "0048",
                R.string.country_calling_code_pl, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("PT", "00351",
                R.string.country_calling_code_pt, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("PR", "001787",
                R.string.country_calling_code_pr, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("QA", "00974",
                R.string.country_calling_code_qa, R.string.currency_symbol_us));
        // RE passes "00262", the same string YT passes earlier in the list.
        list.add(new CountryCallingCodesEntity("RE", "00262",
                R.string.country_calling_code_re, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("RO", "0040",
                R.string.country_calling_code_ro, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("RU", "007",
                R.string.country_calling_code_ru, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("RW", "00250",
                R.string.country_calling_code_rw, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("WS", "00685",
                R.string.country_calling_code_ws, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("SM", "00378",
                R.string.country_calling_code_sm, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("SA", "00966",
                R.string.country_calling_code_sa, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("SN", "00221",
                R.string.country_calling_code_sn, R.string.currency_symbol_us));
        // SRB passes "00381". YU, near the end of the list, passes the same string under its own
        // letter code and label id.
        list.add(new CountryCallingCodesEntity("SRB", "00381",
                R.string.country_calling_code_srb, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("SC", "00248",
                R.string.country_calling_code_sc, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("SL", "00232",
                R.string.country_calling_code_sl, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("SK", "00421",
                R.string.country_calling_code_sk, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("SI", "00386",
                R.string.country_calling_code_si, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("SB", "00677",
                R.string.country_calling_code_sb, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("SO", "00252",
                R.string.country_calling_code_so, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("ZA", "0027",
                R.string.country_calling_code_za, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("KR", "0082",
                R.string.country_calling_code_kr, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("ES", "0034",
                R.string.country_calling_code_es, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("LK", "0094",
                R.string.country_calling_code_lk, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("SD", "00249",
                R.string.country_calling_code_sd, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("SR", "00597",
                R.string.country_calling_code_sr, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("SZ", "00268",
                R.string.country_calling_code_sz, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("SE", "0046",
                R.string.country_calling_code_se, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("CH", "0041",
                R.string.country_calling_code_ch, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("SY", "00963",
                R.string.country_calling_code_sy, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("TJ", "00992",
                R.string.country_calling_code_tj, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("TZ", "00255",
                R.string.country_calling_code_tz, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("TH", "0066",
                R.string.country_calling_code_th, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("TG", "00228",
                R.string.country_calling_code_tg, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("TK", "00690",
                R.string.country_calling_code_tk, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("TO", "00676",
                R.string.country_calling_code_to, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("TT", "001868",
                R.string.country_calling_code_tt, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("TN", "00216",
                R.string.country_calling_code_tn, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("TR", "0090",
                R.string.country_calling_code_tr, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("TM", "00993",
                R.string.country_calling_code_tm, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("TC", "001809",
                R.string.country_calling_code_tc, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("TV", "00688",
                R.string.country_calling_code_tv, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("UG", "00256",
                R.string.country_calling_code_ug, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("UA", "00380",
                R.string.country_calling_code_ua, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("AE", "00971",
                R.string.country_calling_code_ae, R.string.currency_symbol_us));
        // UK passes "0044". The entry built with "" and country_calling_code_unknown03 passes the
        // same string, and the one with country_calling_code_unknown02 passes "00441481", which
        // starts with these four characters.
        list.add(new CountryCallingCodesEntity("UK", "0044",
                R.string.country_calling_code_uk, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("UY", "00598",
                R.string.country_calling_code_uy, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("UZ", "00998",
                R.string.country_calling_code_uz, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("VU", "00678",
                R.string.country_calling_code_vu, R.string.currency_symbol_us));
        // VA passes "0039", matching IT earlier in the list.
        list.add(new CountryCallingCodesEntity("VA", "0039",
                R.string.country_calling_code_va, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("VE", "0058",
                R.string.country_calling_code_ve, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("VN", "0084",
                R.string.country_calling_code_vn, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("VG", "001284",
                R.string.country_calling_code_vg, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("VI", "001340",
                R.string.country_calling_code_vi, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("WF", "00681",
                R.string.country_calling_code_wf, R.string.currency_symbol_us));
        // EH passes "00685", the same string WS passes earlier in the list.
        list.add(new CountryCallingCodesEntity("EH", "00685",
                R.string.country_calling_code_eh, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("YE", "00967",
                R.string.country_calling_code_ye, R.string.currency_symbol_us));
        // YU shares "00381" with SRB above. Because both have distinct letter codes,
        // findByCountryCode returns a different entry for each.
        list.add(new CountryCallingCodesEntity("YU", "00381",
                R.string.country_calling_code_yu, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("ZM", "00260",
                R.string.country_calling_code_zm, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("ZW", "00263",
                R.string.country_calling_code_zw, R.string.currency_symbol_us));
        // ABH is a three-letter code passing "007", one of the four entries that share that
        // string.
        list.add(new CountryCallingCodesEntity("ABH", "007",
                R.string.country_calling_code_abh, R.string.currency_symbol_us));
        // From here, entries passing "" as the letter code are mixed in with the three-letter
        // ones. They are told apart only by their label resource ids, unknown01 through unknown05.
        // They appear in every list from getCountryCallingCodes but carry no letter code a caller
        // can search for.
        list.add(new CountryCallingCodesEntity("", "007",
                R.string.country_calling_code_unknown01, R.string.currency_symbol_us));
        // "00441481" is the longest string in the table at eight characters. It begins with
        // "0044", which the next entry and UK both pass.
        list.add(new CountryCallingCodesEntity("", "00441481",
                R.string.country_calling_code_unknown02, R.string.currency_symbol_us));
        // Passes "0044", the same string UK passes. It has an empty letter code and uses the label
        // id country_calling_code_unknown03.
        list.add(new CountryCallingCodesEntity("", "0044",
                R.string.country_calling_code_unknown03, R.string.currency_symbol_us));
        // LAO, MKD, KNA, VCT and STP continue the run of three-letter codes. For these entries,
        // findByCountryCode needs the exact three letters, in any case.
        list.add(new CountryCallingCodesEntity("LAO", "00856",
                R.string.country_calling_code_lao, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("MKD", "00389",
                R.string.country_calling_code_mkd, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("KNA", "001869",
                R.string.country_calling_code_kna, R.string.currency_symbol_us));
        // Passes "001758", another six-character string beginning with "001", with an empty letter
        // code and the label id country_calling_code_unknown04.
        list.add(new CountryCallingCodesEntity("", "001758",
                R.string.country_calling_code_unknown04, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("VCT", "001784",
                R.string.country_calling_code_vct, R.string.currency_symbol_us));
        list.add(new CountryCallingCodesEntity("STP", "00239",
                R.string.country_calling_code_stp, R.string.currency_symbol_us));
        // Passes "00590", the same string GP passes, with an empty letter code and the label id
        // country_calling_code_unknown05.
        list.add(new CountryCallingCodesEntity("", "00590",
                R.string.country_calling_code_unknown05, R.string.currency_symbol_us));
        // SSD is the last entry, so it comes last in every returned list and in the scan order of
        // findByCountryCode. New entries added after it keep all earlier positions unchanged.
        list.add(new CountryCallingCodesEntity("SSD", "00211",
                R.string.country_calling_code_ssd, R.string.currency_symbol_us));
        // The ArrayList is returned as is, not wrapped, so the caller owns a modifiable list that
        // no other call sees.
        return list;
    }

}
