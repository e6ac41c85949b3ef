package lorreren.kalaok.lutongnet.download;

import android.content.Context;

/**
 * Holds the context of the song list it was made for; the list keeps it in a field only.
 */
public class MusicService {
	private Context m_context;

	public MusicService(Context context) {
		m_context = context;
	}
}
