/*
 * Shows time-synced lyric lines in a custom view, highlighting the line that matches playback
 * progress and scrolling it to the vertical middle. setLrcUrl first calls reset. It then parses a
 * cached lyric file named after the URL or, if none exists and the network allows, starts a
 * background download whose completion parses the same file into rows. seekTo picks the current
 * row and starts a Scroller that computeScroll applies frame by frame. A vertical drag scrolls the
 * lines by hand and keeps seekTo from scrolling until five seconds after release, while a tap goes
 * to the click listener.
 */
package com.ralbetec.babybus.babysongfm.lrc;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.veldalin.android.fw.code.MD5;
import com.veldalin.android.fw.helper.FileHelper;
import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.LogHelper;
import com.veldalin.android.fw.helper.NetworkHelper;
import com.ralbetec.babybus.babysongfm.R;
import com.ralbetec.babybus.babysongfm.base.AppApplication;
import com.ralbetec.babybus.babysongfm.common.AppHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class LrcView extends View implements ILrcView {
    private final static String TAG = LrcView.class.getSimpleName();
    /**
     * Called on ACTION_UP of a gesture that never turned into a drag.
     */
    private OnLrcClickListener onLrcClickListener;

    public interface OnLrcClickListener {
        public void onClick();
    }

    // 默认从xml中获取大小颜色及行距等参数，若没定义则使用默认参数
    private float mCurSizeForHightLightLrc = DEFAULT_SIZE_FOR_HIGHT_LIGHT_LRC;
    private int mCurColorForHightLightLrc = DEFAULT_COLOR_FOR_HIGHT_LIGHT_LRC;
    private float mCurSizeForOtherLrc = DEFAULT_SIZE_FOR_OTHER_LRC;
    private int mCurColorForOtherLrc = DEFAULT_COLOR_FOR_OTHER_LRC;
    private float mCurPadding = DEFAULT_PADDING;

    // 无歌词时显示的提示信息
    private static final String DEFAULT_NONE = "\u6682\u65e0\u6b4c\u8bcd";
    /**
     * Shown by onDraw instead of DEFAULT_NONE while status is STATUS_LOADING and there are no
     * rows.
     */
    private static final String DEFAULT_LOADING = "\u6b4c\u8bcd\u52a0\u8f7d\u4e2d";

    // 最大绘制行数
    private int mTotalDrawRow;
    // 默认的高亮歌词颜色
    private static final int DEFAULT_COLOR_FOR_HIGHT_LIGHT_LRC = 0xFFEE4000;
    // 默认的字体颜色
    private static final int DEFAULT_COLOR_FOR_OTHER_LRC = Color.WHITE;
    // 默认的高亮歌词字大小
    private static final float DEFAULT_SIZE_FOR_HIGHT_LIGHT_LRC = 35.0f;
    // 默认的字体大小
    private static final float DEFAULT_SIZE_FOR_OTHER_LRC = 30.0f;
    // 默认的行距
    private static final float DEFAULT_PADDING = 20.0f;
    /**
     * Milliseconds for the smooth scroll to a new current row when seekTo was not told the seek
     * bar changed.
     */
    private static final int DURATION_FOR_LRC_SCROLL = 1500;
    /**
     * Delay after a drag ends before isViewOtherContent is cleared and seekTo may scroll the view
     * again.
     */
    private static final int DURATION_VIEWOTHERCONTENT = 5 * 1000;
    /**
     * handleMessage ignores msg.what, so this key only serves to remove a pending clear when a new
     * drag starts.
     */
    private static final int MSGKEY_VIEWOTHERCONTENT = 4001;
    /**
     * Duration of the snap-back when a drag ends beyond the first or last row.
     */
    private static final int DURATION_FOR_ACTION_UP = 400;
    private Paint mPaintForHighLightLrc;
    private Paint mPaintForOtherLrc;
    /**
     * seekTo's backward search takes these to be in ascending time order; null or empty makes
     * onDraw show status text and onTouchEvent ignore touches.
     */
    private List<LrcRow> mLrcRows;

    /**
     * Set when a drag starts and cleared by the delayed message; while true, seekTo still moves
     * the highlight but neither scrolls nor slides text.
     */
    private boolean isViewOtherContent = false;

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            isViewOtherContent = false;
        }
    };

    private Scroller mScroller;
    /**
     * Cache directory for lyric files; init creates it and setLrcUrl names each file by MD5.md5 of
     * its URL.
     */
    private static final String PATH_LRC = FileHelper.getBaseCachePath() + "lrcFiles";

    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_NONE = 1;
    private static final int STATUS_LOADING = 2;
    /**
     * Only STATUS_LOADING changes what onDraw shows; any other value shows DEFAULT_NONE when rows
     * are missing.
     */
    private int status = STATUS_DEFAULT;
    /**
     * Stored even when empty, and returned by getCurrentUrl.
     */
    private String currentUrl = "";

    /**
     * Raw y at ACTION_DOWN, compared with each move until the gesture is judged a vertical drag.
     */
    private float firstY;
    /**
     * Raw x at ACTION_DOWN; it is not updated during moves.
     */
    private float lastX;
    private float lastY;
    /**
     * True from the move judged vertical until ACTION_UP or ACTION_CANCEL.
     */
    private boolean canDrag = false;
    /**
     * -1 means no row reached yet, so nothing is highlighted and onDraw starts at row 0.
     */
    private int mCurRow = -1;
    private int mLastRow = -1;

    /**
     * x at which an over-wide highlighted line is drawn, driven by the animator from 0 toward a
     * negative value; 0 when no slide runs.
     */
    private float mCurTextXForHighLightLrc;
    /**
     * Created on the first slide and reused afterwards with new values.
     */
    private ValueAnimator mAnimator;

    public LrcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateAttributes(attrs);
        init();
    }

    public LrcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * getDimension returns pixels for values set in XML; the defaults are taken as plain pixels.
     * The TypedArray is recycled once read.
     */
    private void inflateAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.Lrc);
        mCurSizeForHightLightLrc = ta.getDimension(R.styleable.Lrc_hightLightTextSize, DEFAULT_SIZE_FOR_HIGHT_LIGHT_LRC);
        mCurSizeForOtherLrc = ta.getDimension(R.styleable.Lrc_otherTextSize, DEFAULT_SIZE_FOR_OTHER_LRC);
        mCurColorForHightLightLrc = ta.getColor(R.styleable.Lrc_hightLightTextColor, DEFAULT_COLOR_FOR_HIGHT_LIGHT_LRC);
        mCurColorForOtherLrc = ta.getColor(R.styleable.Lrc_otherTextColor, DEFAULT_COLOR_FOR_OTHER_LRC);
        mCurPadding = ta.getDimension(R.styleable.Lrc_textPadding, DEFAULT_PADDING);
        ta.recycle();
    }

    @Override
    public void init() {
        mScroller = new Scroller(getContext());
        mPaintForHighLightLrc = new Paint();
        mPaintForHighLightLrc.setColor(mCurColorForHightLightLrc);
        mPaintForHighLightLrc.setTextSize(mCurSizeForHightLightLrc);
        mPaintForOtherLrc = new Paint();
        mPaintForOtherLrc.setColor(mCurColorForOtherLrc);
        mPaintForOtherLrc.setTextSize(mCurSizeForOtherLrc);
        File cacheDir = new File(PATH_LRC);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLrcRows == null || mLrcRows.size() == 0) {
            String text = DEFAULT_NONE;
            if (STATUS_LOADING == status) {
                text = DEFAULT_LOADING;
            }
            // The empty-state text uses the highlight size; the row branch sets this paint's size
            // again for every row, so lyric lines are unaffected.
            mPaintForOtherLrc.setTextSize(mCurSizeForHightLightLrc);
            float x = (getWidth() - mPaintForOtherLrc.measureText(text)) / 2;
            canvas.drawText(text, x, getHeight() / 2, mPaintForOtherLrc);
        } else {
            // Rows more than (mTotalDrawRow - 1) / 2 above the current row are skipped. For
            // example, with 11 rows and mCurRow 8, drawing starts at 8 - 5 = 3. mCurRow -1 clamps
            // to 0.
            int minRow = Math.max(mCurRow - (mTotalDrawRow - 1) / 2, 0);
            int maxRow = mLrcRows.size() - 1;
            // The start y includes the skipped rows, so every row keeps its fixed position
            // whatever minRow is. With height 800 and step 30 + 20 = 50, row 3 is drawn at 400 +
            // 150 = 550.
            float y = getHeight() / 2 + minRow * (mCurSizeForOtherLrc + mCurPadding);
            // 绘制歌词
            for (int i = minRow; i <= maxRow; i++) {
                float textWidth;
                float x = 0;
                String text = null;
                if (i == mCurRow) {
                    int sizeOffset = 3;
                    float lastCheckSize = mCurSizeForHightLightLrc - sizeOffset;
                    float textSize = lastCheckSize + sizeOffset;
                    mPaintForHighLightLrc.setTextSize(textSize);
                    text = mLrcRows.get(i).getContent();
                    textWidth = mPaintForHighLightLrc.measureText(text);
                    // A highlighted line wider than the view is drawn at the animated x so it
                    // slides; narrower lines are centered.
                    if (textWidth > getWidth()) {
                        x = mCurTextXForHighLightLrc;
                        canvas.drawText(text, x, y, mPaintForHighLightLrc);
                    } else {
                        x = (getWidth() - textWidth) / 2;
                        canvas.drawText(text, x, y, mPaintForHighLightLrc);
                    }
                } else {
                    if (i == mLastRow) {
                        float textSize = mCurSizeForHightLightLrc - (mCurSizeForHightLightLrc - mCurSizeForOtherLrc);
                        mPaintForOtherLrc.setTextSize(textSize);
                    } else {
                        mPaintForOtherLrc.setTextSize(mCurSizeForOtherLrc);
                    }
                    text = mLrcRows.get(i).getContent();
                    textWidth = mPaintForOtherLrc.measureText(text);
                    // Long non-current lines start at the left edge instead of a negative x.
                    x = Math.max((getWidth() - textWidth) / 2, 0);
                    canvas.drawText(text, x, y, mPaintForOtherLrc);
                }
                // Row spacing always uses the normal size, even for the larger highlighted row,
                // which keeps scroll offsets equal to row × step.
                y += mCurSizeForOtherLrc + mCurPadding;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLrcRows == null || mLrcRows.size() == 0) {
            return false;
        } else {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    if (!canDrag) {
                        // The vertical distance from the down point must exceed the horizontal
                        // one, e.g. 30 px down and 10 px sideways starts a drag; the scroller and
                        // slide are then stopped so the finger alone moves the view.
                        if (Math.abs(event.getRawY() - firstY) > Math.abs(event.getRawX() - lastX)) {
                            canDrag = true;
                            mScroller.forceFinished(true);
                            stopScrollLrc();
                            isViewOtherContent = true;
                            handler.removeMessages(MSGKEY_VIEWOTHERCONTENT);
                        }
                        lastY = event.getRawY();
                    }
                    if (canDrag) {
                        float moveY = event.getRawY() - lastY;
                        // Moving further outward past the top (scrollY below 0) or past the bottom
                        // limit goes at a third of the finger speed. With 10 rows, size 30 and
                        // padding 20 the limit is 10 × 50 − 20 = 480.
                        if (getScrollY() - moveY < 0) {
                            if (moveY > 0)
                                moveY = moveY / 3;
                        } else if (getScrollY() - moveY > (mLrcRows.size() * (mCurSizeForOtherLrc + mCurPadding) - mCurPadding)) {
                            if (moveY < 0)
                                moveY = moveY / 3;
                        }
                        // Negated, so a finger moving down 30 px lowers scrollY by 30 and shows
                        // earlier rows.
                        scrollBy(getScrollX(), -(int) moveY);
                        lastY = event.getRawY();
                    } else lastY = event.getRawY();
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // After a drag, an overscroll snaps back to the nearest limit, and the delayed
                    // message lets seekTo resume scrolling in five seconds.
                    if(canDrag){
                        if (getScrollY() < 0) {
                            smoothScrollTo(0, DURATION_FOR_ACTION_UP);
                        } else if (getScrollY() > (mLrcRows.size() * (mCurSizeForOtherLrc + mCurPadding) - mCurPadding)) {
                            smoothScrollTo((int) (mLrcRows.size() * (mCurSizeForOtherLrc + mCurPadding) - mCurPadding), DURATION_FOR_ACTION_UP);
                        }
                        canDrag = false;
                        handler.sendEmptyMessageDelayed(MSGKEY_VIEWOTHERCONTENT, DURATION_VIEWOTHERCONTENT);
                        invalidate();
                    }else {
                        // A cancelled touch stream (a parent took the gesture) is no click.
                        if(onLrcClickListener != null && action == MotionEvent.ACTION_UP){
                            onLrcClickListener.onClick();
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    firstY = event.getRawY();
                    lastX = event.getRawX();
                    break;
                }
            }
            // Consuming every event keeps move and up events coming to this view.
            return true;
        }

    }

    @Override
    public void setLrcUrl(String url) {
        reset();
        currentUrl = url;
        if (Helper.isNotEmpty(url)) {
            // The cache file name depends only on the URL, so a URL already downloaded is read
            // from disk without network access.
            String key = MD5.md5(url);
            String path = PATH_LRC + File.separator + key;
            File file = new File(path);
            if (!file.exists()) {
                status = STATUS_LOADING;
                // Downloads only when Wi-Fi works, or when cellular use is allowed and cellular
                // works; otherwise the view shows DEFAULT_NONE.
                if (!NetworkHelper.isWifiOk(AppApplication.getAppInstance()) &&
                        (!AppHelper.isUseCellNet() || !NetworkHelper.isCellOk(AppApplication.getAppInstance()))) {
                    status = STATUS_NONE;
                } else {
                    DownloadWorkerTask task = new DownloadWorkerTask(url, path);
                    // Kept so reset can cancel the download when another URL is set.
                    downloadWorkerTask = task;
                    task.execute();
                }
            } else {
                status = STATUS_DEFAULT;
                mLrcRows = parseLrcRows(path);
                // mTotalDrawRow is set to the row count, so every row above the current one up to
                // half that count is drawn.
                mTotalDrawRow = Helper.isNotEmpty(mLrcRows) ? mLrcRows.size() : 0;
                invalidate();
            }
        } else {
            status = STATUS_NONE;
        }
    }

    /**
     * Reads the whole file with the platform default charset, joins lines with newlines and hands
     * the text to DefaultLrcParser. Any exception, including a missing file, sets STATUS_NONE and
     * returns null.
     */
    private List<LrcRow> parseLrcRows(String path) {
        List<LrcRow> rows = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
            StringBuffer stringBuffer = new StringBuffer();
            String line = null;
            while ((line = br.readLine()) != null) {
                stringBuffer.append(line + "\n");
            }

            rows = DefaultLrcParser.getInstance().getLrcRows(stringBuffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.i(TAG, "parseLrc\u51fa\u9519.." + e.getMessage());
            status = STATUS_NONE;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rows;
    }

    @Override
    public void seekTo(int progress, boolean isSeekBar, boolean seekBarStatusChanged) {
        // No rows means nothing to highlight; during a drag, seek-bar updates are ignored so the
        // finger keeps control.
        if (mLrcRows == null || mLrcRows.size() == 0 || (isSeekBar && canDrag)) {
            return;
        }
        // Searches from the last row for the first whose time is not after progress, e.g. rows at
        // 0, 5000 and 9000 ms with progress 7000 select row 1.
        for (int i = mLrcRows.size() - 1; i >= 0; i--) {
            if (progress >= mLrcRows.get(i).getTime()) {
                // The same row as before needs no scroll or redraw, so the search stops.
                if (mCurRow != i) {
                    mLastRow = mCurRow;
                    mCurRow = i;
                } else {
                    break;
                }
                if (!isViewOtherContent) {
                    if (seekBarStatusChanged) {
                        if (!mScroller.isFinished()) {
                            mScroller.forceFinished(true);
                        }
                        // onDraw places row i at height/2 + i × step, so scrollY = row × step
                        // centers it; row 4 with step 50 gives 200. A seek-bar change jumps there
                        // at once.
                        scrollTo(getScrollX(), (int) (mCurRow * (mCurSizeForOtherLrc + mCurPadding)));
                    } else {
                        smoothScrollTo((int) (mCurRow * (mCurSizeForOtherLrc + mCurPadding)), DURATION_FOR_LRC_SCROLL);
                    }
                    // 高亮行文本长度超过视图宽度的作处理
                    String text = mLrcRows.get(mCurRow).getContent();
                    float textWidth = mPaintForHighLightLrc.measureText(text);
                    if (textWidth > getWidth()) {
                        if (seekBarStatusChanged) {
                            mScroller.forceFinished(true);
                        }
                        // Slides the line so its right end reaches the right edge: width 720 and
                        // text 1000 give a target x of −280. With a row total time of 5000 ms the
                        // slide lasts 3000 ms after a 900 ms pause.
                        startScrollLrc(getWidth() - textWidth, (long) (mLrcRows.get(mCurRow).getTotalTime() * 0.6));
                    }
                }
                invalidate();
                break;
            }
        }
    }

    /**
     * On reuse the x is reset and the running slide cancelled before new values, so the new line
     * starts from 0.
     */
    private void startScrollLrc(float value, long duration) {
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0, value);
            mAnimator.addUpdateListener(updateListener);
        } else {
            mCurTextXForHighLightLrc = 0;
            mAnimator.cancel();
            mAnimator.setFloatValues(0, value);
        }
        mAnimator.setDuration(duration);
        // 停留时间占总时长比例
        float restPercent = 0.3f;
        // The line stays still for 30% of the duration before sliding.
        mAnimator.setStartDelay((long) (duration * restPercent));
        mAnimator.start();
    }

    /**
     * Returns the highlighted line to x 0 so a drag shows it unshifted.
     */
    private void stopScrollLrc() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mCurTextXForHighLightLrc = 0;
    }

    /**
     * Each animation frame stores the new x and redraws, which onDraw uses for the highlighted
     * row.
     */
    ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mCurTextXForHighLightLrc = (Float) animation.getAnimatedValue();
            LrcView.this.invalidate();
        }
    };

    @Override
    public void reset() {
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }

        // Cancelling the running download keeps its onPostExecute from filling rows for the old
        // URL.
        if (downloadWorkerTask != null && downloadWorkerTask.isCancelled() == false) {
            downloadWorkerTask.cancel(true);
            downloadWorkerTask = null;
        }

        mCurRow = -1;
        mLastRow = -1;
        mLrcRows = null;
        scrollTo(getScrollX(), 0);
        invalidate();
    }

    DownloadWorkerTask downloadWorkerTask;

    /**
     * Downloads one lyric file to localPath, then parses it into the view on the main thread.
     */
    class DownloadWorkerTask extends AsyncTask<String, Void, FileInputStream> {
        private String url;
        private String localPath;

        public DownloadWorkerTask(String url, String localPath) {
            this.url = url;
            this.localPath = localPath;
        }

        @Override
        protected FileInputStream doInBackground(String... arg0) {
            LogHelper.i(TAG, "\u4e0b\u8f7d..");
            downloadUrlToStream(url);
            return null;
        }

        @Override
        protected void onPostExecute(FileInputStream fis) {
            super.onPostExecute(fis);
            LogHelper.i(TAG, "\u4e0b\u8f7d\u5b8c\u6210..");
            status = STATUS_DEFAULT;
            mLrcRows = parseLrcRows(localPath);
            mTotalDrawRow = Helper.isNotEmpty(mLrcRows) ? mLrcRows.size() : 0;
            invalidate();
        }

        private boolean downloadUrlToStream(String urlString) {
            HttpURLConnection urlConnection = null;
            BufferedOutputStream out = null;
            BufferedInputStream in = null;
            File part = null;

            try {
                final URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
                // The copy goes to a file of its own, which becomes the cache file at localPath
                // only when complete; a broken-off copy is deleted.
                part = File.createTempFile("lrc", null, new File(PATH_LRC));
                out = new BufferedOutputStream(new FileOutputStream(part), 8 * 1024);

                int b = 0;
                // Copies one byte at a time, with 8 KiB buffers on both streams.
                while ((b = in.read()) != -1) {
                    out.write(b);
                }
                out.close();
                // Returns false if the rename fails, and false after any IOException.
                return part.renameTo(new File(localPath));
            } catch (IOException e) {
                e.printStackTrace();
                if (part != null) {
                    part.delete();
                }
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * The Scroller only records start, distance and duration; computeScroll moves the view on each
     * frame.
     */
    private void smoothScrollTo(int destY, int durationMillis) {
        int dy = destY - getScrollY();
        mScroller.startScroll(getScrollX(), getScrollY(), getScrollX(), dy, durationMillis);
        invalidate();
    }

    @Override
    public void computeScroll() {

        // While a drag is in progress the scroller's position is not applied, so the finger's
        // scroll is not overwritten.
        if (!mScroller.isFinished()) {
            if (mScroller.computeScrollOffset()) {
                int oldY = getScrollY();
                int y = mScroller.getCurrY();
                if (oldY != y) {
                    if(!canDrag){
                        scrollTo(getScrollX(), y);
                    }
                }
                invalidate(); // 这里必须调用invalidate()才能保证整个View强制重绘
            }
        }
    }

    /**
     * Passing null stops taps from being reported.
     */
    public void setOnLrcClickListener(OnLrcClickListener onLrcClickListener) {
        this.onLrcClickListener = onLrcClickListener;
    }

	public String getCurrentUrl() {
		return currentUrl;
	}
}
