package br.talnovik.nutricao.videos;

import android.os.Bundle;

/**
 * The same screen as VideosDicas over the playlist of technique videos.
 */
public class VideosTecnicas extends VideosDicas {

	public VideosTecnicas() {
		lista = "PL7khAzK6Gt55Ht1TecnicasNutricao";
	}

	public static VideosTecnicas newInstance(String title) {
		VideosTecnicas frag = new VideosTecnicas();
		Bundle args = new Bundle();
		args.putString("title", title);
		frag.setArguments(args);
		return frag;
	}
}
