/*
 * Plays SVGA animations from URLs one at a time in a single view, in the order they were
 * requested. play adds a path to the queue and next starts the head only while mIsPlay is false.
 * The finish, decode-error and bad-URL paths each clear the flag and call next, so the queue
 * drains in order.
 */
package com.ixnevex.fc.android.elive.svga

import android.view.View

import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

import java.net.MalformedURLException
import java.net.URL
import java.util.LinkedList

/**
 * SVGA图片播放队列
 */
class SvgaManager(private val svgaView: SVGAImageView) {
    /**
     * FIFO of pending URLs: play appends at the tail and next polls the head.
     */
    private val mSvgaQueue by lazy {
        LinkedList<String>()
    }
    /**
     * True from the start of a load until that animation finishes or fails, so at most one
     * animation loads or plays at once.
     */
    private var mIsPlay = false

    init {
        svgaView.visibility = View.GONE
        // A single loop makes onFinished fire after one pass, which moves the queue on.
        svgaView.loops = 1
        svgaView.callback = object : SVGACallback {
            override fun onFinished() {
                mIsPlay = false
                svgaView.visibility = View.GONE
                next()
            }

            override fun onPause() {

            }

            override fun onRepeat() {

            }

            override fun onStep(frame: Int, percentage: Double) {

            }
        }
    }

    fun play(svgaPath: String?) {
        if (svgaPath != null) {
            mSvgaQueue.add(svgaPath)
            next()
        }
    }

    /**
     * Does nothing while an animation is active, and also when the queue is empty, because poll
     * then returns null.
     */
    private fun next() {
        if (!mIsPlay) {
            mSvgaQueue.poll()?.let {
                loadAnimation(it)
            }
        }
    }

    private fun loadAnimation(svgaPath: String) {
        // The flag is set before the asynchronous decode, so play calls made meanwhile only
        // enqueue.
        mIsPlay = true
        try {
            val parser = SVGAParser.shareParser()
            parser.setFrameSize(100, 100)
            parser.decodeFromURL(URL(svgaPath), object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    svgaView.visibility = View.VISIBLE
                    svgaView.videoItem = videoItem
                    svgaView.startAnimation()
                }

                override fun onError() {
                    mIsPlay = false
                    svgaView.visibility = View.GONE
                    next()
                }
            })
        } catch (e: MalformedURLException) {
            // The URL constructor rejected the path, so this entry is skipped and the next one is
            // tried.
            e.printStackTrace()
            mIsPlay = false
            next()
        }

    }

    fun initialize() {
        mSvgaQueue.clear()
        mIsPlay = false
    }

    fun destroy() {
        // With the flag stuck at true, next never starts anything, so later play calls only
        // enqueue until initialize resets it.
        mIsPlay = true
        mSvgaQueue.clear()
    }

}
