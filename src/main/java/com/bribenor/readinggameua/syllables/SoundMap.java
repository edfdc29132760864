/*
 * Holds a fixed table from syllable strings to raw audio resource IDs, filled once when the class
 * loads. getSoundId looks up a syllable's audio, and findMatchingSounds picks other keys as fakes
 * by a length band and a shared letter. Nothing in this class changes the table after the
 * initializer, so both lookups see the same entries.
 */
package com.bribenor.readinggameua.syllables;

import com.bribenor.readinggameua.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SoundMap {

    /**
     * Lookups here are exact and case-sensitive. getSoundId does no lowercasing, while
     * findMatchingSounds lowercases both sides before comparing.
     */
    private static Hashtable<String, Integer> soundIds = new Hashtable<>();

    static {
        // Keys run from one to five characters, and each value is a generated resource ID rather
        // than a file name.
        soundIds.put("\u0430", R.raw.a);
        soundIds.put("\u0454",  R.raw.ye);
        soundIds.put("\u0457",  R.raw.yi);
        soundIds.put("\u043e",  R.raw.o);
        soundIds.put("\u044f",  R.raw.ya);

        soundIds.put("\u0454\u0446\u044c",  R.raw.yets);
        soundIds.put("\u0439\u043e\u0442",  R.raw.yiot);
        soundIds.put("\u0456\u043c",  R.raw.im);
        soundIds.put("\u044f\u043a",  R.raw.snd_yak);
        soundIds.put("\u0443\u0440",  R.raw.ur);

        soundIds.put("\u0430\u043b\u044c",  R.raw.all);
        soundIds.put("\u0456\u0440",  R.raw.ir);
        soundIds.put("\u0430\u0440",  R.raw.ar);
        soundIds.put("\u0456\u0433",  R.raw.ig);

        soundIds.put("\u0430\u043d",  R.raw.an);
        soundIds.put("\u0457\u043d",  R.raw.yin);
        soundIds.put("\u0430\u043d\u0433",  R.raw.ang);

        soundIds.put("\u043e\u0447",  R.raw.och);
        soundIds.put("\u0457\u0434",  R.raw.yid);

        soundIds.put("\u0431\u0430",  R.raw.ba);
        soundIds.put("\u0431\u0443",  R.raw.bu);
        soundIds.put("\u0431\u0456",  R.raw.bi);
        soundIds.put("\u0431\u0435",  R.raw.be);
        soundIds.put("\u0431\u0438",  R.raw.by);

        soundIds.put("\u0431\u043e",  R.raw.bo);
        soundIds.put("\u0431\u043e\u0440",  R.raw.bor);
        soundIds.put("\u0431\u0435\u0440",  R.raw.ber);
        soundIds.put("\u0431\u0440\u043e",  R.raw.bro);

        soundIds.put("\u0431\u0456\u043b",  R.raw.bil);

        soundIds.put("\u0431\u0430\u0442",  R.raw.bat);
        soundIds.put("\u0431\u0430\u043d",  R.raw.ban);
        soundIds.put("\u0431\u0438\u043a",  R.raw.snd_bull);
        soundIds.put("\u0431\u0443\u0439",  R.raw.buyi);
        soundIds.put("\u0431\u0456\u0441",  R.raw.bis);
        soundIds.put("\u0431\u043e\u043d",  R.raw.bon);

        soundIds.put("\u0431\u0430\u0447",  R.raw.bach);
        soundIds.put("\u0431\u0430\u043b",  R.raw.bal);
        soundIds.put("\u0431\u043b\u044e\u0434",  R.raw.blyud);
        soundIds.put("\u0431\u0430\u043a",  R.raw.bak);

        soundIds.put("\u0432\u0430",  R.raw.va);

        soundIds.put("\u0432\u0456",  R.raw.vi);
        soundIds.put("\u0432\u043e\u0432\u043a",  R.raw.snd_wolf);
        soundIds.put("\u0432\u0435\u0446\u044c",  R.raw.vets);
        soundIds.put("\u0432\u043e\u043c",  R.raw.vom);
        soundIds.put("\u0432\u043e\u043b",  R.raw.vol);

        soundIds.put("\u0432\u0435\u0440",  R.raw.ver);
        soundIds.put("\u0432\u0430\u043b",  R.raw.val);
        soundIds.put("\u0432\u0443\u043d",  R.raw.vun);
        soundIds.put("\u0432\u0438\u0439",  R.raw.vyyi);
        soundIds.put("\u0432\u0438\u0434",  R.raw.vyd);
        soundIds.put("\u0432\u0456\u0432",  R.raw.viv);
        soundIds.put("\u0432\u0456\u0441",  R.raw.vis);

        soundIds.put("\u0433\u0430",  R.raw.ga);
        soundIds.put("\u0433\u0456",  R.raw.gi);
        soundIds.put("\u0433\u0435",  R.raw.ge);
        soundIds.put("\u0433\u043e",  R.raw.go);
        soundIds.put("\u0433\u0443",  R.raw.gu);

        soundIds.put("\u0433\u043d\u0443",  R.raw.snd_wildebeest);
        soundIds.put("\u0433\u0438",  R.raw.gy);
        soundIds.put("\u0433\u0440\u0456\u0437",  R.raw.griz);

        soundIds.put("\u0434\u0430",  R.raw.da);
        soundIds.put("\u0434\u0438",  R.raw.dy);
        soundIds.put("\u0434\u0443\u043a",  R.raw.duk);
        soundIds.put("\u0434\u043e\u0432",  R.raw.dov);
        soundIds.put("\u0434\u0438\u043d",  R.raw.dyn);
        soundIds.put("\u0434\u0440\u0438\u043b",  R.raw.dryl);

        soundIds.put("\u0436\u0438",  R.raw.zhi);
        soundIds.put("\u0436\u0430\u043a",  R.raw.zhak);

        soundIds.put("\u0437\u0430",  R.raw.za);
        soundIds.put("\u0437\u0435",  R.raw.ze);
        soundIds.put("\u0437\u0443\u0431",  R.raw.zub);
        soundIds.put("\u0437\u0435\u043b\u044c",  R.raw.zell);
        soundIds.put("\u0437\u0443\u0431\u0440",  R.raw.snd_wisent);
        soundIds.put("\u0437\u043e\u043d",  R.raw.zon);
        soundIds.put("\u0437\u0435\u0431",  R.raw.zeb);

        soundIds.put("\u043a\u0430",  R.raw.ka);
        soundIds.put("\u043a\u0443",  R.raw.ku);
        soundIds.put("\u043a\u043e",  R.raw.ko);
        soundIds.put("\u043a\u0440\u043e",  R.raw.kro);
        soundIds.put("\u043a\u0440\u0456\u0442",  R.raw.snd_mole);
        soundIds.put("\u043a\u043e\u0431",  R.raw.kob);
        soundIds.put("\u043a\u0430\u0442",  R.raw.kat);
        soundIds.put("\u043a\u0430\u043b",  R.raw.kal);
        soundIds.put("\u043a\u0435\u043d",  R.raw.ken);
        soundIds.put("\u043a\u0430\u043a",  R.raw.kak);
        soundIds.put("\u043a\u0430\u0434\u044c",  R.raw.kadd);
        soundIds.put("\u043a\u0456\u0448",  R.raw.kish);

        soundIds.put("\u043b\u0430",  R.raw.la);
        soundIds.put("\u043b\u044f",  R.raw.lya);
        soundIds.put("\u043b\u0456",  R.raw.li);
        soundIds.put("\u043b\u0435",  R.raw.le);
        soundIds.put("\u043b\u0438",  R.raw.ly);

        soundIds.put("\u043b\u0438\u043a",  R.raw.lyk);
        soundIds.put("\u043b\u043e\u0441\u044c",  R.raw.snd_moose);
        soundIds.put("\u043b\u0435\u043d\u044c",  R.raw.lenn);
        soundIds.put("\u043b\u0435\u0432",  R.raw.snd_lion);
        soundIds.put("\u043b\u043e\u0442",  R.raw.lot);
        soundIds.put("\u043b\u0438\u0439",  R.raw.lyyi);
        soundIds.put("\u043b\u044e\u043a",  R.raw.lyuk);

        soundIds.put("\u043c\u0430",  R.raw.ma);
        soundIds.put("\u043c\u0443",  R.raw.mu);
        soundIds.put("\u043c\u0438",  R.raw.my);
        // This key contains an apostrophe, so a lookup hits only if the syllable keeps that
        // character. splitIntoSyllables in SyllableSequence moves its cut around apostrophes but
        // never removes them.
        soundIds.put("\u043c'\u044f\u043a",  R.raw.myak);
        soundIds.put("\u043c\u0443\u0440",  R.raw.mur);
        soundIds.put("\u043c\u0430\u0442",  R.raw.mat);
        soundIds.put("\u043c\u043e\u0442",  R.raw.mot);
        soundIds.put("\u043c\u0430\u0440",  R.raw.mar);
        soundIds.put("\u043c\u0456\u043d",  R.raw.min);
        soundIds.put("\u043c\u0430\u043d",  R.raw.man);
        soundIds.put("\u043c\u0430\u0434",  R.raw.mad);
        soundIds.put("\u043c\u0430\u0432",  R.raw.mav);

        soundIds.put("\u043d\u0430",  R.raw.na);
        soundIds.put("\u043d\u044f",  R.raw.nya);
        soundIds.put("\u043d\u0456",  R.raw.ni);
        soundIds.put("\u043d\u0435",  R.raw.ne);
        soundIds.put("\u043d\u043e",  R.raw.no);

        soundIds.put("\u043d\u043e\u0442",  R.raw.not);
        soundIds.put("\u043d\u0456\u0433",  R.raw.nig);
        soundIds.put("\u043d\u0435\u043a",  R.raw.nek);
        soundIds.put("\u043d\u0443\u043b",  R.raw.nnul);
        soundIds.put("\u043d\u0438",  R.raw.ny);

        soundIds.put("\u043f\u0430",  R.raw.pa);
        soundIds.put("\u043f\u0443",  R.raw.pu);
        soundIds.put("\u043f\u0435",  R.raw.pe);
        soundIds.put("\u043f\u043e",  R.raw.po);

        soundIds.put("\u043f\u0456\u0440",  R.raw.pir);
        soundIds.put("\u043f\u0430\u0440\u0434",  R.raw.pard);
        soundIds.put("\u043f\u0430\u043d",  R.raw.pan);

        soundIds.put("\u0440\u0430",  R.raw.ra);
        soundIds.put("\u0440\u0443",  R.raw.ru);
        soundIds.put("\u0440\u0456",  R.raw.ri);
        soundIds.put("\u0440\u0435",  R.raw.re);
        soundIds.put("\u0440\u0438",  R.raw.ry);
        soundIds.put("\u0440\u043e",  R.raw.ro);

        soundIds.put("\u0440\u0430\u043d",  R.raw.ran);
        soundIds.put("\u0440\u0430\u0437",  R.raw.raz);
        soundIds.put("\u0440\u0443\u043d",  R.raw.run);
        soundIds.put("\u0440\u0438\u043a\u0441",  R.raw.ryks);
        soundIds.put("\u0440\u0456\u0433",  R.raw.rig);
        soundIds.put("\u0440\u0438\u0441\u044c",  R.raw.snd_lynx);
        soundIds.put("\u0440\u0438\u043b",  R.raw.ryl);
        soundIds.put("\u0440\u0430\u0445",  R.raw.rakh);

        soundIds.put("\u0441\u0443",  R.raw.su);
        soundIds.put("\u0441\u0438",  R.raw.sy);
        soundIds.put("\u0441\u0456",  R.raw.si);
        soundIds.put("\u0441\u043e",  R.raw.so);


        soundIds.put("\u0441\u0432\u0438\u043d",  R.raw.svyn);
        soundIds.put("\u0441\u0432\u0438",  R.raw.svy);
        // At five characters this key can be found by getSoundId but is never offered as a fake,
        // because findMatchingSounds accepts candidates of at most four characters.
        soundIds.put("\u0441\u043a\u0443\u043d\u0441",  R.raw.snd_skunk);
        soundIds.put("\u0441\u043b\u043e\u043d",  R.raw.snd_elephant);
        soundIds.put("\u0441\u0443\u043a",  R.raw.suk);
        soundIds.put("\u0441\u0435\u0446\u044c",  R.raw.sets);
        soundIds.put("\u0441\u0435\u0440",  R.raw.ser);
        soundIds.put("\u0441\u0430\u0447",  R.raw.sach);
        soundIds.put("\u0441\u044e\u043a",  R.raw.syuk);

        soundIds.put("\u0442\u0430",  R.raw.ta);
        soundIds.put("\u0442\u044f",  R.raw.tya);
        soundIds.put("\u0442\u0435",  R.raw.te);

        soundIds.put("\u0442\u0440\u0443\u0431",  R.raw.trub);
        soundIds.put("\u0442\u0435\u043d\u0433",  R.raw.teng);
        soundIds.put("\u0442\u0430\u043d",  R.raw.tan);
        soundIds.put("\u0442\u0438\u0433\u0440",  R.raw.snd_tiger);
        soundIds.put("\u0442\u0445\u0456\u0440",  R.raw.snd_ferret);

        soundIds.put("\u0444\u0430",  R.raw.fa);
        soundIds.put("\u0444\u0435",  R.raw.fe);

        soundIds.put("\u0445\u043e",  R.raw.kho);
        soundIds.put("\u0445\u0438\u0434",  R.raw.khyd);
        soundIds.put("\u0445\u043e\u0432",  R.raw.khov);
        soundIds.put("\u0446\u0435",  R.raw.tse);
        soundIds.put("\u0446\u0438\u043d",  R.raw.tsin);
        soundIds.put("\u0446\u044f",  R.raw.tsya);
        soundIds.put("\u0446\u044e\u043a",  R.raw.tsyuk);
        soundIds.put("\u0447\u0456",  R.raw.chi);

        soundIds.put("\u0448\u0430",  R.raw.sha);
        soundIds.put("\u0448\u0438",  R.raw.shi);
        soundIds.put("\u0448\u0438\u043d",  R.raw.shin);
        soundIds.put("\u0448\u0438\u043c",  R.raw.shim);
    }

    // returns fake sounds
    static List<String> findMatchingSounds(String originalSound) {
        // A new list is built on each call and has no size limit.
        List<String> results = new ArrayList<String>();

        // Keys come in hash order, not the order they were put in. The length band works like
        // this: for an original of up to three characters, a candidate must also have at most
        // three characters and must differ from the original ignoring case. For an original of
        // four or more characters, any key of up to four characters passes.
        for (String s : soundIds.keySet()) {

            // Matching syllable lengths, blocking the same short syllable (yak as fake for yak)
            if ((!s.toLowerCase().equals(originalSound.toLowerCase()) &&
                    originalSound.length() <= 3 && s.length() <= 3) ||
                    (originalSound.length() >= 4 && s.length() <= 4)) {

                // Requires the first or the second letter of the original to appear in the candidate
                if (originalSound.toLowerCase().equals("\u0457") ||
                    originalSound.toLowerCase().equals("\u0454") ||
                    s.toLowerCase().contains(originalSound.toLowerCase().substring(0,1)) ||
                    (originalSound.length() > 1 && s.toLowerCase().contains(originalSound.toLowerCase().substring(1,2)))) {
                    // A candidate passes the letter test if it contains the original's first
                    // letter anywhere, or its second letter when the original has two or more. For
                    // a two-letter original xy, a three-letter key holding x or y qualifies. A
                    // one-letter original is checked only on that letter. The two single-letter
                    // originals named first in the test skip it, so every candidate that passed
                    // the length band is added. An empty original passes the length band and then
                    // throws from substring(0, 1).
                    results.add(s);
                }
            }
        }

        // The list can be empty when no key passes both tests.
        return results;
    }

    // Caution. returns 0 on miss
    public static Integer getSoundId(String s)
    {
        // The containsKey check keeps a miss from returning null, which a caller unboxing to int
        // could not handle. A null argument throws, because Hashtable does not accept null keys.
        if (soundIds.containsKey(s)) {
            return soundIds.get(s);
        }
        else
        {
            return 0;
        }
    }
}
