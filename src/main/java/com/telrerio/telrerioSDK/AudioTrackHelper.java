/*
 * Plays raw PCM audio on Android through one static helper that owns a streaming AudioTrack and a
 * feeder thread. Callers run init(), then setupAudioTrack() with the format, then write() byte
 * buffers and drive playback with play, pause and stop. Each static call forwards to the helper's
 * current AudioTrackThread. write() appends to a queue that the thread, started on the first play,
 * drains in arrival order into the track. The queue's own lock guards the queue and its byte
 * counter, and the helper instance's monitor guards every use of the track.
 */
package com.telrerio.telrerioSDK;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Vector;

public class AudioTrackHelper {
	/**
	 * The single shared instance that every static method goes through, so init() must run first.
	 * Its monitor is also the lock around all AudioTrack use.
	 */
	static AudioTrackHelper m_AudioTrackHelper = null;
	private AudioTrackThread m_AudioTrackThread = null;
	
	/**
	 * Cleans and drops any existing instance, then creates a fresh one that has no thread yet, so
	 * setupAudioTrack() must come before any other call.
	 */
	static public void init()
	{
		if( m_AudioTrackHelper != null )
		{
			clean();
			m_AudioTrackHelper = null;
		}
		m_AudioTrackHelper = new AudioTrackHelper();
	}
	
	static public void release()
	{
		if( m_AudioTrackHelper != null )
		{
			clean();
			m_AudioTrackHelper = null;
		}
	}
	
	static public boolean setupAudioTrack(int nSampleRate, int nChannelCount, int nBitPerSampleValue)
	{
		return m_AudioTrackHelper._setupAudioTrack(nSampleRate, nChannelCount, nBitPerSampleValue);
	}

	/**
	 * Cleaning the previous thread first ends its loop and releases its track, so a helper holds
	 * one track at a time. The new thread is built with its track but not started, since
	 * playAudio() starts it. It returns true even when the track failed to initialize.
	 */
	public boolean _setupAudioTrack(int nSampleRate, int nChannelCount, int nBitPerSampleValue)
	{
		if( m_AudioTrackThread != null )
			m_AudioTrackThread.clean();
		m_AudioTrackThread = new AudioTrackThread(nSampleRate, nChannelCount, nBitPerSampleValue);
		return true;
	}
	
	/**
	 * Frees the current thread's track but keeps the helper instance; init() and release() call it
	 * before dropping the instance.
	 */
	static public void clean()
	{
		m_AudioTrackHelper.m_AudioTrackThread.clean();
	}
	
	// 오디오데이터를 오디오재생갱신스렛드에 집어넣는다.
	static public void write(byte[] bufferBytes)
	{
		m_AudioTrackHelper.m_AudioTrackThread.write(bufferBytes);
	}
	
	static public boolean isPlay()
	{
		return m_AudioTrackHelper.m_AudioTrackThread.isPlayAudio();
	}
	
	static public boolean isPause()
	{
		return m_AudioTrackHelper.m_AudioTrackThread.isPauseAudio();
	}
	
	static public boolean isStop()
	{
		return m_AudioTrackHelper.m_AudioTrackThread.isStopAudio();
	}
	
	static public boolean play()
	{
		return m_AudioTrackHelper.m_AudioTrackThread.playAudio();
	}
	
	static public boolean pause()
	{
		return m_AudioTrackHelper.m_AudioTrackThread.pauseAudio();
	}
	
	static public boolean stop()
	{
		return m_AudioTrackHelper.m_AudioTrackThread.stopAudio();
	}
	
	static public void setVolume( float fVolumeRate )
	{
		m_AudioTrackHelper.m_AudioTrackThread.setVolumeAudio( fVolumeRate );
	}
	
	static public float getCurrentTime()
	{
		return m_AudioTrackHelper.m_AudioTrackThread.getCurrentTime();
	}
	
	static public int getAudioPacketCount()
	{
		return m_AudioTrackHelper.m_AudioTrackThread.getAudioPacketCount();
	}
	
	// 오디오갱신스렛드에서 오디오재생을 위해 아직 남아있는 오디오데이터크기
	static public int getBufferingAudioDataSize()
	{
		return m_AudioTrackHelper.m_AudioTrackThread.getBufferingAudioDataSize();
	}
	
	/**
	 * Holds one streaming AudioTrack and a first-in, first-out queue of byte buffers; run() moves
	 * buffers from the queue into the track until clean() sets the stop flag.
	 */
	class AudioTrackThread extends Thread
	{
		private AudioTrack	m_AudioTrack = null;
				
		private int m_nSampleRate = 0;
		private int m_nChannelCount = 0;
		private int m_nBitPerSampleValue = 0;
		/**
		 * Bytes queued but not yet taken by run(): write() adds each buffer's length and run()
		 * subtracts it on removal. For example, two 4096-byte writes give 8192, and after one is
		 * taken it is 4096.
		 */
		private int m_nBufferingAudioDataSize = 0;
		
		/**
		 * Volatile so the loop sees clean()'s store without taking a lock.
		 */
		private volatile boolean	m_bThreadStop = false;
		private Vector<byte[]> m_vectorAudioData = new Vector<byte[]>();
		
		/**
		 * Used only for the start handshake between playAudio() and run().
		 */
		private Object m_objectLockStart = new Object();
		
		public AudioTrackThread(int nSampleRate, int nChannelCount,
								int nBitPerSampleValue)
		{
			m_nSampleRate = nSampleRate;
			m_nChannelCount = nChannelCount;
			m_nBitPerSampleValue = nBitPerSampleValue;
			
			setupAudio();
		}
		
		@Override
		public void run()
		{
			// Wakes playAudio(), which holds this lock from before start() until it waits.
			synchronized( m_objectLockStart ) { m_objectLockStart.notifyAll(); }
			
			while( !m_bThreadStop )
			{
				byte[] bufferBytes = null;
				
				// The buffer is removed and the counter lowered together under the queue lock, and
				// that lock is let go before the track write, so write() never waits on playback.
				synchronized( m_vectorAudioData )
				{
					if( m_vectorAudioData.size() > 0 )
					{
						bufferBytes = m_vectorAudioData.get(0);
						m_vectorAudioData.remove(0);
						m_nBufferingAudioDataSize -= bufferBytes.length;
					}
				}
				
				if( bufferBytes == null )
				{
					try {
						// When the queue is empty it polls again after 5 ms instead of spinning.
						Thread.sleep(5);
					} catch (InterruptedException e) {
						
						
						e.printStackTrace();
					}
				}
				else
				{
					// Holding the helper monitor keeps pause, stop and flush from running in the
					// middle of a write. In stream mode the write can block until the track
					// accepts the data, and state calls wait meanwhile.
					synchronized( m_AudioTrackHelper )
					{
						m_AudioTrack.write(bufferBytes, 0, bufferBytes.length);
					}
				}
			}
		}
		
		public void setupAudio()
		{
		    // A channel count of 2 selects stereo and any other value mono; a bit depth of 8
		    // selects 8-bit PCM and any other value 16-bit.
		    int channelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
		    
		    if( 2 == m_nChannelCount )
		    	channelConfiguration = AudioFormat.CHANNEL_OUT_STEREO;
		    int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		    if( 8 == m_nBitPerSampleValue )
		    	audioEncoding = AudioFormat.ENCODING_PCM_8BIT;
		    
		    // The track buffer is the platform minimum for this format, and MODE_STREAM has run()
		    // push the data in pieces.
		    int minBufSize = AudioTrack.getMinBufferSize(m_nSampleRate, 
		    										channelConfiguration,
		    										audioEncoding);
		    m_AudioTrack = new AudioTrack(	AudioManager.STREAM_MUSIC, 
											m_nSampleRate,
											channelConfiguration,
											audioEncoding,
											minBufSize,
											AudioTrack.MODE_STREAM);		    
		    
		    // If the track fails to initialize, m_AudioTrack stays null. Every accessor checks for
		    // null and reports failure, the stopped state or a time of 0.
		    if (m_AudioTrack == null || m_AudioTrack.getState() != AudioTrack.STATE_INITIALIZED)
		    {
		    	m_AudioTrack = null;
		    	return;
		    }
		}
		
		/**
		 * Sets the stop flag, waits for run() to end, and only then frees the track.
		 */
		public void clean()
		{
			m_bThreadStop = true;
			
			// 오디오갱신스렛드의 m_AudioTrack사용이 끝나기를 기다린다.
			// join() returns at once for a thread that never started or has already ended, and
			// it waits without the m_AudioTrackHelper monitor, which the loop's write path needs.
			try {
				join();
			} catch (InterruptedException e) {
				
				
				e.printStackTrace();
			}
			
			synchronized( m_AudioTrackHelper )
			{
				if( m_AudioTrack != null )
				{
					m_AudioTrack.flush();
					m_AudioTrack.stop();
					m_AudioTrack.release();
					m_AudioTrack = null;
		        }
				
				m_nBufferingAudioDataSize = 0;
			}
		}
		
		// 오디오데이터를 오디오재생스렛드에 집어넣는다.
		public void write(byte[] bufferBytes)
		{
			synchronized( m_vectorAudioData )
			{
				m_vectorAudioData.add( bufferBytes );
				m_nBufferingAudioDataSize += bufferBytes.length;
			}
		}
		
		public boolean isPlayAudio()
		{
			synchronized( m_AudioTrackHelper )
			{
				if( m_AudioTrack != null && AudioTrack.PLAYSTATE_PLAYING == m_AudioTrack.getPlayState() )
					return true;
				
				return false;
			}
		}
		
		public boolean isPauseAudio()
		{
			synchronized( m_AudioTrackHelper )
			{
				if( m_AudioTrack != null && AudioTrack.PLAYSTATE_PAUSED == m_AudioTrack.getPlayState() )
					return true;
				
				return false;
			}
		}
		
		public boolean isStopAudio()
		{
			synchronized( m_AudioTrackHelper )
			{
				// A missing track counts as stopped; only a track in some other play state gives
				// false.
				if( m_AudioTrack != null && AudioTrack.PLAYSTATE_STOPPED != m_AudioTrack.getPlayState() )
					return false;
				
				return true;
			}
		}
		
		public boolean playAudio()
		{
			if( !isAlive() )
			{
				// 오디오갱신스렛드가 시작되기를 기다린다.
				// The lock is taken before start(), so the thread's notify can only come once
				// this wait has begun.
				synchronized( m_objectLockStart )
				{
					start();
					try {
						m_objectLockStart.wait();
					} catch (InterruptedException e) {
						
						
						e.printStackTrace();
					}
				}
			}
			
			synchronized( m_AudioTrackHelper )
			{
				if( m_AudioTrack == null )
					return false;
				// isPlay() is the outer static call, which re-enters this monitor (Java monitors
				// are reentrant) and reads the play state through the helper's current thread.
				if( isPlay() )
					return true;
				
				m_AudioTrack.play();
				return true;
			}
		}
		
		public boolean pauseAudio()
		{
			synchronized( m_AudioTrackHelper )
			{
				if( m_AudioTrack == null )
					return false;
				// As in playAudio(), this goes through the outer static method while already
				// holding the monitor.
				if( isPause() )
					return true;
				
				m_AudioTrack.pause();
			}
			return true;
		}
		
		public boolean stopAudio()
		{
			synchronized( m_AudioTrackHelper )
			{
				// The queue and the counter are reset under the lock that write() and run() use
				// for them, so they stay matched.
				synchronized( m_vectorAudioData )
				{
					m_vectorAudioData.clear();
					m_nBufferingAudioDataSize = 0;
				}
				
				// flush() drops data written to the track but not yet played, then stop() halts
				// it. Both are skipped when there is no track or it is already stopped.
				if( m_AudioTrack != null && !isStop() )
				{
					m_AudioTrack.flush();
					m_AudioTrack.stop();
				}
			}
			return true;
		}
		
		public void setVolumeAudio( float fVolumeRate )
		{
			synchronized( m_AudioTrackHelper )
			{
				if( m_AudioTrack != null )
				{
					float fMinVolume = AudioTrack.getMinVolume();
					float fMaxVolume = AudioTrack.getMaxVolume();
					// Maps the rate linearly onto the platform range: 0 gives the minimum, 1 the
					// maximum and 0.5 the midpoint. Values outside 0 to 1 are not clamped here,
					// and both channels get the same gain.
					fVolumeRate = fMinVolume + (fMaxVolume - fMinVolume) * fVolumeRate;
					
					m_AudioTrack.setStereoVolume(fVolumeRate, fVolumeRate);
				}
			}
		}
		
		public float getCurrentTime()
		{
			synchronized( m_AudioTrackHelper )
			{
				// Converts the head position in frames to milliseconds. For example, 22050 frames
				// at 44100 Hz gives 500 ms. Without a track the time is 0.
				if( m_AudioTrack == null )
					return 0f;
				float fRtn = (float)m_AudioTrack.getPlaybackHeadPosition() / 
										m_AudioTrack.getSampleRate() * 1000f;
				return fRtn;
			}
		}
		
		public int getAudioPacketCount()
		{
			synchronized( m_vectorAudioData )
			{
				// This counts queued buffers, not bytes; getBufferingAudioDataSize() gives the
				// bytes.
				int nRtn = m_vectorAudioData.size();
				return nRtn;
			}
		}
		
		// 오디오갱신스렛드에서 오디오재생을 위해 아직 남아있는 오디오데이터크기
		public int getBufferingAudioDataSize()
		{
			synchronized( m_vectorAudioData )
			{
				return m_nBufferingAudioDataSize;
			}
		}
	}
}
