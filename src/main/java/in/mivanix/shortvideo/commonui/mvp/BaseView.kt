/*
 * A member-less marker interface that serves as the shared supertype of view contracts such as
 * LoadingView.
 */
package `in`.mivanix.shortvideo.commonui.mvp

interface BaseView
