package fr.ixsator.android_v2.tool;

import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;

/**
 * One speech engine for the whole application (guidance messages of tracking). Messages given
 * before the engine is ready are spoken once it is.
 */
@SuppressWarnings("deprecation")
public class TextToSpeechManager implements TextToSpeech.OnInitListener
{
	private static final String TAG = TextToSpeechManager.class.getSimpleName();

	private static TextToSpeechManager instance = null;

	private final TextToSpeech tts;
	private boolean available = false;
	private boolean initDone = false;
	private final List<String> pending = new ArrayList<String>();

	private TextToSpeechManager()
	{
		tts = new TextToSpeech(G.app.context, this);
	}

	/**
	 * The shared manager, created (and its engine started) on first use.
	 */
	public static synchronized TextToSpeechManager getInstance()
	{
		if (instance == null)
		{
			instance = new TextToSpeechManager();
		}
		return instance;
	}

	@Override
	public synchronized void onInit(int status)
	{
		initDone = true;
		if (status == TextToSpeech.SUCCESS)
		{
			int result = tts.setLanguage(Locale.getDefault());
			available = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
		}
		Logger.getLogger().d(TAG, "Speech engine ready: " + available);
		if (available)
		{
			for (String message : pending)
			{
				tts.speak(message, TextToSpeech.QUEUE_ADD, null);
			}
		}
		pending.clear();
	}

	/**
	 * Whether the engine started and speaks the device language.
	 */
	public synchronized boolean isAvailable()
	{
		return available;
	}

	/**
	 * Speaks the message after those already queued.
	 */
	public synchronized void speak(String message)
	{
		if (message == null || message.length() == 0)
		{
			return;
		}
		if (available)
		{
			tts.speak(message, TextToSpeech.QUEUE_ADD, null);
		}
		else if (!initDone)
		{
			pending.add(message);
		}
	}
}
