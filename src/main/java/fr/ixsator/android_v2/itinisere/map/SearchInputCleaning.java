package fr.ixsator.android_v2.itinisere.map;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.tool.Tools;

/**
 * Strips the configured ignore words from a search string, then collapses repeated whitespace.
 */
public class SearchInputCleaning {
	//Effectue le nettoyage de la chaine recherchée selon différentes levées de doutes et un pré-process
	public String cleanBeforeSearch( String originalSelection) {
		
		// A null selection throws here.
		String input = new String(originalSelection);
		
		//Uniquement si la saisie contient plus d'un caractère
		if(input.length() > 1) {
			//Suppression de mots à ignorer (écrit dans un array de string)
			final CharSequence [] wordsToRemove = G.app.context.getResources().getTextArray(R.array.words_to_remove);
			//Pour chaque mot à supprimer
			for (CharSequence wordToRemove : wordsToRemove) {
				//On teste si le mot est présent et contourné par des espaces
				if(input.contains(" "+wordToRemove+" ")) {
					//Si tel est le cas, on le remplace par un espace inséré pour ne pas aglomerer le mot qui suit ou qui précède!
					input = input.replace(" "+wordToRemove+" ", " ");
				}
			}
		}
		//On vérifie que les espaces ne sont pas en trop!
		input = Tools.removeMultipleWhiteSpaces(input);
		return input;
	}
}
