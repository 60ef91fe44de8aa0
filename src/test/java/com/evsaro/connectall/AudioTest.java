/*
 * Exercises AudioTrackHelper's static PCM stream through setup, queued writes, play, pause, stop
 * and release. It uses reflection to read the AudioTrack that the helper's thread holds. Calls
 * that could hang run on a daemon thread with a five-second limit, so a stuck release fails the
 * test instead of blocking the run.
 */
package com.evsaro.connectall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.telrerio.telrerioSDK.AudioTrackHelper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class AudioTest extends AppTestBase
{
	@Before
	public void forgetEarlierStreams() throws Exception
	{
		// Clears the helper singleton so each test's init starts without a track from an earlier
		// test.
		setStatic(AudioTrackHelper.class, "m_AudioTrackHelper", null);
	}
	
	@Test
	public void pcmStreamIsBufferedPlayedPausedStoppedAndReleased() throws Exception
	{
		AudioTrackHelper.init();
		assertTrue(AudioTrackHelper.setupAudioTrack(44100, 2, 16));
		assertTrue(AudioTrackHelper.isStop());
		AudioTrackHelper.write(new byte[4096]);
		AudioTrackHelper.write(new byte[1024]);
		assertEquals(2, AudioTrackHelper.getAudioPacketCount());
		// Two queued packets of 4096 and 1024 bytes give 4096 + 1024 = 5120 buffered bytes.
		assertEquals(5120, AudioTrackHelper.getBufferingAudioDataSize());
		
		assertTrue(AudioTrackHelper.play());
		assertTrue(AudioTrackHelper.isPlay());
		// Polls for up to 400 × 5 ms = 2 s while the playing thread drains the queue.
		for (int i = 0; i < 400 && AudioTrackHelper.getBufferingAudioDataSize() > 0; ++i)
			Thread.sleep(5);
		assertEquals(0, AudioTrackHelper.getAudioPacketCount());
		assertEquals(0, AudioTrackHelper.getBufferingAudioDataSize());
		AudioTrackHelper.setVolume(0.5f);
		assertTrue(AudioTrackHelper.getCurrentTime() >= 0f);
		
		assertTrue(AudioTrackHelper.pause());
		assertTrue(AudioTrackHelper.isPause());
		assertTrue(AudioTrackHelper.stop());
		assertTrue(AudioTrackHelper.isStop());
		assertTrue(AudioTrackHelper.play());
		assertTrue(AudioTrackHelper.isPlay());
		// released while the thread is still writing the queue out
		for (int i = 0; i < 2000; ++i)
			AudioTrackHelper.write(new byte[256]);
		returnsWithinSeconds(AudioTrackHelper::release);
	}
	
	@Test
	public void theTrackTakesTheSampleSizeOfTheStream() throws Exception
	{
		AudioTrackHelper.init();
		AudioTrackHelper.setupAudioTrack(22050, 1, 8);
		// 8 bits per sample maps to PCM_8BIT, and one channel maps to mono.
		assertEquals(AudioFormat.ENCODING_PCM_8BIT, track().getAudioFormat());
		assertEquals(AudioFormat.CHANNEL_OUT_MONO, track().getChannelConfiguration());
		// a second init releases the first track, whose thread never started
		returnsWithinSeconds(AudioTrackHelper::init);
		// With 16 bits the encoding is PCM_16BIT; the channel setting for 8 channels is not
		// asserted.
		AudioTrackHelper.setupAudioTrack(22050, 8, 16);
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, track().getAudioFormat());
		returnsWithinSeconds(AudioTrackHelper::release);
	}
	
	@Test
	public void releaseReturnsWhenTheStreamNeverPlayed() throws Exception
	{
		AudioTrackHelper.init();
		AudioTrackHelper.setupAudioTrack(22050, 1, 16);
		returnsWithinSeconds(AudioTrackHelper::clean);
		// A stream that never played reports time 0.
		assertEquals(0f, AudioTrackHelper.getCurrentTime(), 0f);
		returnsWithinSeconds(AudioTrackHelper::release);
	}
	
	private static void returnsWithinSeconds(Runnable call) throws InterruptedException
	{
		// A daemon thread does not keep the JVM alive if the call hangs; join waits at most 5000
		// ms.
		Thread caller = new Thread(call);
		caller.setDaemon(true);
		caller.start();
		caller.join(5000);
		assertFalse("the call did not return", caller.isAlive());
	}
	
	private static AudioTrack track() throws Exception
	{
		// Follows the static helper to its m_AudioTrackThread field and then to that thread's
		// m_AudioTrack.
		Object helper = field(AudioTrackHelper.class, "m_AudioTrackHelper").get(null);
		Object thread = field(AudioTrackHelper.class, "m_AudioTrackThread").get(helper);
		return (AudioTrack) field(thread.getClass(), "m_AudioTrack").get(thread);
	}
	
	private static Field field(Class<?> type, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
