/*
 * Base class for music playback events, each keyed by a music symbol string. Subclasses must
 * implement progress, start, pause, change and error. Buffering, loop-mode and play-type changes
 * do nothing by default.
 */
package com.zenvaria.app.readingpen.booyue.media;

public abstract class PlayListener {
	public abstract void onMusicProgress(String musicSymbol, long progress, long max, int percent);

	public abstract void onMusicStart(String musicSymbol);

	public abstract void onMusicPause(String musicSymbol);

	public abstract void onMusicChange(String musicSymbol);

	public abstract void onMusicError(String musicSymbol, int errorType, int errorCode);

	public void onMusicBuffering(String musicSymbol, int percent) {
	};

	public void onLoopModeChanged(int type) {
	};
	/**
	 * 当播放条目的播放类型发生变化时回调
	 * @param oldType 可能为null
	 * @param newPlayType
	 */
	public void onPlayTypeChange(PlayerManager.PlayType oldType, PlayerManager.PlayType newPlayType) {
		
	}
}
