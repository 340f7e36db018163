package fr.ixsator.android_v2.tool;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import fr.ixsator.android_v2.api.ISortable;

/**
 * Plain French phonetic keys, so that a search finds names however they are spelt ("Saint
 * Egrève", "st egreve", "sin tegreve"...). The *phonetic columns of the reference database
 * (stopnamephonetic, citynamephonetic...) hold getPhonetic(name); searches compare the key of each
 * typed word with them (contains).
 * <p>
 * A word is upper-cased without accents, then the usual French spellings of one sound are folded
 * into one letter group (PH→F, QU→K, C before E/I/Y→S, GE/GI→J, EAU/AU→O, AI/EI→E, nasal vowels
 * AN/EN, IN/AIN/UN, ON), H is dropped, silent endings (final S, T, D, X, E) are removed and doubled
 * letters are merged. Words of the name stay separated by one space.
 */
public class Phonetic
{
	private static final String[][] RULES = {
			{ "PH", "F" },
			{ "GU([EIY])", "G$1" },
			{ "QU", "K" },
			{ "Q", "K" },
			{ "SCH", "S" },
			{ "CH", "S" },
			{ "SH", "S" },
			{ "C([EIY])", "S$1" },
			{ "C", "K" },
			{ "GN", "NI" },
			{ "G([EIY])", "J$1" },
			{ "EAU", "O" },
			{ "AU", "O" },
			{ "[AE]I([^NM]|$)", "E$1" },
			{ "W", "V" },
			{ "Y", "I" },
			{ "H", "" },
			{ "([AEIOU])S([AEIOU])", "$1Z$2" },
			{ "Z", "S" },
			{ "X$", "" },
			{ "X", "KS" },
			{ "(AI|EI|U|I)[NM]([^AEIOUNM]|$)", "IN$2" },
			{ "[AE][NM]([^AEIOUNM]|$)", "AN$1" },
			{ "O[NM]([^AEIOUNM]|$)", "ON$1" },
			{ "E[RZT]$", "E" },
			{ "(.)[STDP]+$", "$1" },
			{ "(..)E$", "$1" },
	};

	/**
	 * Phonetic key of a text: the key of each word, separated by one space. Digits are kept as
	 * they are; other characters separate words. Null gives "".
	 */
	public static String getPhonetic(String text)
	{
		StringBuilder sb = new StringBuilder();
		for (String word : splitWords(text))
		{
			String key = getWordPhonetic(word);
			if (key.length() > 0)
			{
				if (sb.length() > 0)
				{
					sb.append(' ');
				}
				sb.append(key);
			}
		}
		return sb.toString();
	}

	/**
	 * Phonetic key of one word, e.g. "Grenoble" → "GRENOBL", "Échirolles" → "ESIROL".
	 */
	public static String getWordPhonetic(String word)
	{
		String s = removeAccents(word).toUpperCase(Locale.FRENCH).replaceAll("[^A-Z0-9]", "");
		if (s.length() == 0 || s.matches("[0-9]+"))
		{
			return s;
		}
		for (String[] rule : RULES)
		{
			s = s.replaceAll(rule[0], rule[1]);
		}
		// Doubled letters sound as one
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (i == 0 || c != s.charAt(i - 1))
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Words of a text (letters and digits), accents kept. Null gives an empty list.
	 */
	public static List<String> splitWords(String text)
	{
		List<String> words = new ArrayList<String>();
		if (text != null)
		{
			for (String word : text.split("[^\\p{L}\\p{N}]+"))
			{
				if (word.length() > 0)
				{
					words.add(word);
				}
			}
		}
		return words;
	}

	/**
	 * Lower-cased text without accents, for comparisons.
	 */
	public static String normalize(String text)
	{
		return text == null ? "" : removeAccents(text).toLowerCase(Locale.FRENCH);
	}

	private static String removeAccents(String text)
	{
		String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
		return decomposed.replaceAll("\\p{M}", "").replace("Œ", "OE").replace("œ", "oe").replace("Æ", "AE").replace("æ", "ae");
	}

	/**
	 * Orders the list (in place, stable) by how well each item's sort value (getOrderValue())
	 * matches the search: first the values that start with the search text, then those with a word
	 * starting with it, then those containing it, then those whose phonetic key contains the
	 * search's key, then the rest. Case and accents are ignored.
	 */
	public static void sortListByPhoneticMatch(ArrayList<ISortable<?, String>> list, String search)
	{
		final String text = normalize(search).trim();
		final String phonetic = getPhonetic(search);
		Collections.sort(list, new Comparator<ISortable<?, String>>()
		{
			@Override
			public int compare(ISortable<?, String> a, ISortable<?, String> b)
			{
				return getMatchLevel(a, text, phonetic) - getMatchLevel(b, text, phonetic);
			}
		});
	}

	private static int getMatchLevel(ISortable<?, String> item, String text, String phonetic)
	{
		Object orderValue = item.getOrderValue();
		String value = normalize(orderValue == null ? null : orderValue.toString());
		if (text.length() == 0)
		{
			return 0;
		}
		if (value.startsWith(text))
		{
			return 0;
		}
		if (value.contains(" " + text) || value.contains("-" + text) || value.contains("'" + text))
		{
			return 1;
		}
		if (value.contains(text))
		{
			return 2;
		}
		if (phonetic.length() > 0 && (getPhonetic(value).contains(phonetic) || value.toUpperCase(Locale.FRENCH).contains(phonetic)))
		{
			return 3;
		}
		return 4;
	}
}
