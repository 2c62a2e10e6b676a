/*
 * Joins the media files in mVideoList, in list order, into one MPEG-4 file by copying compressed
 * samples without re-encoding, on the AsyncTask background thread. A first pass reads the video
 * and audio formats from the first file only, and these define the muxer's two output tracks. A
 * second pass opens each file with separate video and audio extractors, interleaves their samples
 * and shifts each timestamp by a running offset so each file follows the previous one. The muxer
 * is always stopped and released in the finally block, and the outcome reaches Callback through
 * onPostExecute.
 */
package io.pelvano.gopro.videoUtil;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

@TargetApi(value = 18)
public class VideoComposeTask extends AsyncTask<String , Integer , Boolean>{
    private final String TAG = "VideoComposerTask";
    private Callback callback;
    private List<String> mVideoList;
    private String mOutFilename;
    private MediaFormat mVideoFormat;
    private MediaFormat mAudioFormat;
    private MediaMuxer mMuxer;
    private int mOutVideoTrackIndex;
    private int mOutAudioTrackIndex;
    private ByteBuffer mReadBuf;
    /**
     * Holds the message of whatever exception ended the work, which may be null. onPostExecute
     * passes it to Callback.failure.
     */
    private String failedReason = "";

    public interface  Callback{
        void onProgress(int percent);
        void sucess();
        void failure(String reason);
    }

    public VideoComposeTask(List<String> videoList,String outFileName,Callback callback){
        this.callback = callback;
        this.mVideoList = videoList;
        this.mOutFilename = outFileName;
        // One 1 MiB buffer is reused for every sample of every file. It is rewound before each
        // read and before each write.
        mReadBuf = ByteBuffer.allocate(1024*1024);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {

        boolean getFormatSuccess = false;
        try {
            // The loop always breaks after the first file. If that file lacks a video or audio
            // track, the exception ends the whole task rather than moving on to the next file.
            Iterator<String> iterator = mVideoList.iterator();
            while (iterator.hasNext()) {
                String s = iterator.next();
                MediaExtractor mediaExtractor = new MediaExtractor();
                try {
                mediaExtractor.setDataSource(s);
                int videoTrackIndex = selectTrack(mediaExtractor,"video/");
                if(videoTrackIndex < 0 ) throw new Exception("No video track found in "+ s);
                mediaExtractor.selectTrack(videoTrackIndex);
                mVideoFormat = mediaExtractor.getTrackFormat(videoTrackIndex);
                int audioTrackIndex = selectTrack(mediaExtractor, "audio/");
                if(audioTrackIndex < 0) throw new Exception("No audio track found in "+ s);
                mediaExtractor.selectTrack(audioTrackIndex);
                mAudioFormat = mediaExtractor.getTrackFormat(audioTrackIndex);
                } finally {
                    mediaExtractor.release();
                }
                getFormatSuccess = true;
                break;
            }
            // The muxer is created before the format check. This lets the finally block stop and
            // release it even when no formats were found, for example with an empty list.
            mMuxer = new MediaMuxer(mOutFilename, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if(!getFormatSuccess){
                throw new Exception("no videoFormat or audioFaormat");
            }
            // Every input's samples go into these two tracks. A later file with a different codec
            // setup is still written under the first file's formats.
            mOutVideoTrackIndex = mMuxer.addTrack(mVideoFormat);
            mOutAudioTrackIndex = mMuxer.addTrack(mAudioFormat);
            mMuxer.start();

            Iterator<String> iterator2 = mVideoList.iterator();
            // Running start time in microseconds for the current file. It grows after each file,
            // so timestamps keep rising across files.
            long ptsOffset = 0;
            while (iterator2.hasNext()){
                String s = iterator2.next();
                MediaExtractor mediaExtractorVideo = new MediaExtractor();
                MediaExtractor mediaExtractorAudio = new MediaExtractor();
                try {
                mediaExtractorVideo.setDataSource(s);
                int videoTrackIndex = selectTrack(mediaExtractorVideo,"video/");
                // A file with no track of this kind counts as already finished for that kind. Only
                // its other track is then copied.
                boolean videoExtractDone = videoTrackIndex < 0;
                if(!videoExtractDone) mediaExtractorVideo.selectTrack(videoTrackIndex);


                mediaExtractorAudio.setDataSource(s);
                int audioTrackIndex = selectTrack(mediaExtractorAudio,"audio/");
                boolean audioExtractDone = audioTrackIndex < 0;
                if(!audioExtractDone) mediaExtractorAudio.selectTrack(audioTrackIndex);
                // Despite their names, these hold the last sample time read from each track of the
                // current file. They drive the interleaving and the offset for the next file.
                long ptsOffsetVideo = 0;
                long ptsOffsetAudio = 0;
                while (!videoExtractDone || ! audioExtractDone){
                    long ptsNew = 0;
                    MediaExtractor mediaExtractor = null;
                    int trackIndex = -1;
                    int muxerTrackIndex = 0;

                    // When one track is finished, the other is read. Otherwise audio is read
                    // unless it is more than 50000 us past video. For example, audio at 120000 and
                    // video at 66000 give 54000, so video is read next; audio at 100000 gives
                    // 34000, so audio is read.
                    if(videoExtractDone){
                        mediaExtractor = mediaExtractorAudio;
                        trackIndex = audioTrackIndex;
                        muxerTrackIndex = mOutAudioTrackIndex;
                    }else if(audioExtractDone){
                        mediaExtractor = mediaExtractorVideo;
                        trackIndex = videoTrackIndex;
                        muxerTrackIndex = mOutVideoTrackIndex;
                    }else if(ptsOffsetAudio - ptsOffsetVideo > 50000){
                        // audio is more than 50ms ahead, catch up with video
                        mediaExtractor = mediaExtractorVideo;
                        trackIndex = videoTrackIndex;
                        muxerTrackIndex = mOutVideoTrackIndex;
                    }else{
                        mediaExtractor = mediaExtractorAudio;
                        trackIndex = audioTrackIndex;
                        muxerTrackIndex = mOutAudioTrackIndex;
                    }

                    mReadBuf.rewind();
                    int readSampleCount = mediaExtractor.readSampleData(mReadBuf,0);
                    // A negative count means the chosen track has no more samples. The loop ends
                    // once both flags are set.
                    if(readSampleCount <0){
                        if(trackIndex == videoTrackIndex){
                            videoExtractDone = true;
                        }else if(trackIndex == audioTrackIndex){
                            audioExtractDone = true;
                        }
                    }else{
                        // A mismatch is only logged, and the sample is still written to the chosen
                        // muxer track.
                        if(mediaExtractor.getSampleTrackIndex() != trackIndex){
                            Log.e(TAG,"WEIRD: got sample from track "  + mediaExtractor.getSampleTrackIndex() + ", expected " +trackIndex);
                        }
                        ptsNew = mediaExtractor.getSampleTime();
                        if(trackIndex == videoTrackIndex){
                            ptsOffsetVideo = ptsNew;
                        }else{
                            ptsOffsetAudio = ptsNew;
                        }
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        bufferInfo.offset = 0;
                        bufferInfo.size = readSampleCount;
                        // The sample's own time within its file plus the running offset. For a
                        // third file after offsets of 9990000 and 5010000, a sample at 0 lands at
                        // 15000000.
                        bufferInfo.presentationTimeUs = ptsOffset + ptsNew;
                        // A new BufferInfo starts with flags 0, so only sync samples are marked as
                        // key frames.
                        if ((mediaExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0){
                            bufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                        }
                        mReadBuf.rewind();
                        Log.i(TAG,String.format("write sample track %d, size %d, pts %d flag %d",muxerTrackIndex,bufferInfo.size,bufferInfo.presentationTimeUs,bufferInfo.flags));
                        mMuxer.writeSampleData(muxerTrackIndex,mReadBuf,bufferInfo);
                        mediaExtractor.advance();

                    }
                }

                // Advances by the larger last timestamp plus a 10000 us gap. For example, last
                // video 9966000 and last audio 9980000 add 9990000.
                ptsOffset += ptsOffsetVideo > ptsOffsetAudio ? ptsOffsetVideo : ptsOffsetAudio;
                ptsOffset += 10000;
                Log.i(TAG,"finish one file, ptsOffset " + ptsOffset);
                } finally {
                    mediaExtractorVideo.release();
                    mediaExtractorAudio.release();
                }
            }

            return true;
        }catch (Exception e){
            failedReason = e.getMessage();
            return false;
        }finally {
            // A return inside finally replaces the try's return value. If stop fails, the task
            // reports false even after every file was copied.
            if(mMuxer != null){
                try {
                    mMuxer.stop();
                    mMuxer.release();
                }catch (Exception e){
                    mMuxer.release();
                    mMuxer = null;
                    if(failedReason == null || failedReason.isEmpty()) failedReason = "Muxer close error. No data was written";
                    return false;
                }
                mMuxer = null;
            }
        }



    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Runs on the UI thread. With no callback, the update is dropped.
        if(callback == null) return;
        callback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if(callback == null ){return;}
        // Runs on the UI thread with the value returned by doInBackground.
        if(aBoolean){
            callback.sucess();
        }else{
            callback.failure(failedReason);
        }
    }


    /* index of the first track whose mime type starts with the given prefix, or -1 */
    private int selectTrack(MediaExtractor extractor, String mine) {

        // Checks tracks in index order, so the first match wins. For example, with a video/avc
        // track at 0 and another video track at 2, the "video/" prefix returns 0.
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime  = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(mine)) {
                return i;
            }
        }

        return -1;
    }
}
