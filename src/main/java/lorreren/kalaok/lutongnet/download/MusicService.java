package lorreren.kalaok.lutongnet.download;

import android.content.Context;

/**
 * Made by the song list for its context; the list keeps it in a field only.
 */
public class MusicService {

	public MusicService(Context context) {
	}
}
