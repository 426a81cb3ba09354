/*
 * Routes each purchased or granted item by its integer type either to TTSStuff.saveTTS for every
 * puzzle in the item or to the shared PointSystem's hint counts, then starts a background save.
 * The list overloads call addItem once per item, so a list of n items triggers n saves.
 */
package net.melvitia.tts.helper;

import android.app.Activity;

import java.util.ArrayList;

import net.melvitia.tts.TTSStuff;
import net.melvitia.tts.api.model.Item;
import net.melvitia.tts.api.model.TTSModel;
import net.melvitia.tts.model.Coin;

/**
 * Applies purchased or granted items. Types 2–4 add error, letter and word hints; type 1
 * saves puzzles; other types add nothing.
 */
public class ContentManager {

	private static ContentManager instance;

	public static ContentManager getInstance() {
		if (instance == null) {
			instance = new ContentManager();
		}
		return instance;
	}

	/**
	 * Passes null owner and token, which type 1 items then hand to saveTTS.
	 */
	public void addItem(Activity activity,Item item) {
		addItem(activity,item, null, null);
	}

	public void addItem(Activity activity,Item item,String owner,String userToken) {
		PointSystem pointSystem = PointSystem.getInstance();
		switch (item.type) {

		case 1:
			// Unchecked cast: a type 1 value must be an ArrayList of TTSModel or a
			// ClassCastException is thrown.
			ArrayList<TTSModel> ttsModels = (ArrayList<TTSModel>)item.value;
			for (TTSModel ttsModel:ttsModels)
				TTSStuff.saveTTS(activity, userToken,ttsModel, owner);
			break;
			
		case 2:
			// Types 2 to 4 require an Integer value, the number of hints to add.
			pointSystem.addHint((Integer)item.value, Coin.COIN_ERROR);
			break;
			
		case 3:
			pointSystem.addHint((Integer)item.value, Coin.COIN_LETTER);
			break;
			
		case 4:
			pointSystem.addHint((Integer)item.value, Coin.COIN_WORD);
			break;

		default:
			break;
		}
		// Runs after every item, including unknown types that changed nothing.
		pointSystem.saveInBackground();
	}

	public void addItems(Activity activity,ArrayList<Item> items) {
		for (Item item:items)
			addItem(activity,item);
	}

	public void addItems(Activity activity,ArrayList<Item> items,String owner,String userToken) {
		for (Item item:items)
			addItem(activity,item,owner,userToken);
	}

	
}
