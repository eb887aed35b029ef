/*
 * A ListView with a pull-down header and a pull-up footer, both hidden by negative top and bottom
 * padding equal to their measured heights. onScroll records the list position. onTouchEvent
 * decides on ACTION_DOWN whether a drag may refresh or load. On each move it uncovers the header
 * or footer by the drag distance. On release it either snaps back or holds the view open and calls
 * the LoadListener. setCurrentState swaps tips, arrow rotation and spinners for each stage, and
 * callers end the work with loadComplete, which hides both again.
 */
package com.selnodor.rc.UI;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnodor.rc.R;
import com.selnodor.rc.listener.TianqiClicke;
import com.selnodor.rc.utils.LogUtils;

/**
 * @description:支持下拉刷新和上拉加载的ListView
 */
public class MyListViewUtils extends ListView implements AbsListView.OnScrollListener{
    private ImageView arrow;//箭头     
    private ProgressBar headerProgress,footerProgress;      //header,footer进度条   
    private LoadListener loadListener;      //加载回调
    private TianqiClicke tianqiClicke;//天气的点击
    /**
     * 0 while the arrow is at its starting angle and 1 after it has turned 180 degrees, so each
     * rotation animation runs once per direction.
     */
    private int rotateTime;
    /**
     * Starts at 1 and goes up each time a pull-up move passes the footer height; the footer is
     * only made visible from a move once this exceeds 1.
     */
    private int getInto=1;
    private TextView headerTip,footerTip;
    private View headerView,footerView;
    private boolean isRefreshEnabled,isLoadEnabled;             //设置是否开启刷新功能和加载功能     默认可用
    private boolean isScrollIdle;                               //当前滚动状态是否为空闲
    /**
     * isClicked swaps the footer's loading spinner for a clickable tip when a load starts.
     */
    private boolean isRefreshable=false,isLoadable=false,isClicked=false;      //标志是否可以上拉或下拉
    /**
     * Both stay 0 until the Runnable posted in initView has measured the header and footer.
     */
    private int headerHeight, footerHeight;                     //header,footer视图的高度
    private int startY;                                         //触屏点初始y坐标
    private int offsetY;                                        //偏移量
    private int firstItemIndex,visibleItemCount,totalItemCount; //第一个可见的item下标,可见item总个数
    /**
     * Compared with -headerHeight on ACTION_DOWN to tell that the header is exactly hidden.
     */
    private int firstItemTopPadding;                            //第一个可见item的顶部位置
    //下拉刷新的四种状态常量
    private static final int STATE_NORMAL=0;
    /**
     * PULLING means the drag is still short of the header or footer height, PREPARED means release
     * will trigger, and REFRESHING holds the view open while the listener works.
     */
    private static final int STATE_PULLING=1;
    private static final int STATE_PREPARED=2;
    private static final int STATE_REFRESHING=3;
    /**
     * Every constructor ends in initView, so header, footer and listeners exist however the view
     * is created.
     */
    public MyListViewUtils(Context context) {
        super(context);
        initView(context);
    }

    public MyListViewUtils(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyListViewUtils(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }

    private void initView(final Context mContext){
        setEnables(true,true);//开启刷新功能,开启加载功能
        //初始化头布局
        headerView= LinearLayout.inflate(mContext, R.layout.sideworks_rlv_header,null);
        arrow=(ImageView) headerView.findViewById(R.id.rlv_header_iv_arrow);
        headerProgress=(ProgressBar) headerView.findViewById(R.id.rlv_header_progress_progressbar);
        headerTip=(TextView) headerView.findViewById(R.id.rlv_header_tv_tip);
        //初始化尾布局
        footerView=LinearLayout.inflate(mContext,R.layout.sideworks_rlv_footer,null);
        footerProgress=(ProgressBar) footerView.findViewById(R.id.rlv_footer_progress_progressbar);
        footerTip=(TextView) footerView.findViewById(R.id.rlv_footer_tv_tip);
        //初始化头布局及尾布局的高度
        post(new Runnable(){
            @Override
            public void run(){
                footerView.measure(0,0);
                footerHeight=footerView.getMeasuredHeight();
                headerView.measure(0,0);
                headerHeight=headerView.getMeasuredHeight();
                LogUtils.LOGI("MyListViewUtils",headerHeight+">>><<<"+footerHeight);
                setViewPadding(-headerHeight,-footerHeight);
            }
        });
        //加载视图
        addHeaderView(headerView);
        addFooterView(footerView);
        //设置监听器
        setOnScrollListener(this);
        // At construction both counts are still 0 and getInto is 1, so this branch is taken and
        // the footer starts INVISIBLE.
        if(visibleItemCount==totalItemCount&&getInto==1){
            footerView.setVisibility(INVISIBLE);
        }else{
            footerView.setVisibility(VISIBLE);
        }
    }

    //设置控件的paddingTop和paddingBottom
    private void setViewPadding(int paddingTop, int paddingBottom) {
        // Keeps the current left and right padding and changes only top and bottom.
        setPadding(this.getPaddingLeft(),paddingTop,this.getPaddingRight(),paddingBottom);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstItemIndex=firstVisibleItem;
        this.visibleItemCount=visibleItemCount;
        this.totalItemCount=totalItemCount;
        // firstItemTopPadding only changes when a child exists at that index; otherwise it keeps
        // its previous value.
        View firstChildView=getChildAt(firstVisibleItem);
        if(firstChildView!=null){
            firstItemTopPadding=firstChildView.getTop();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Pull-up loading is only armed on ACTION_DOWN while scrolling is idle.
        isScrollIdle=(scrollState==SCROLL_STATE_IDLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                isRefreshable=false;//按下屏幕时默认不能刷新
                offsetY=0;
                //设置按下时可否刷新
                if(isRefreshEnabled&&firstItemIndex==0&&firstItemTopPadding==-headerHeight){//头布局完全隐藏且位于顶部时可以刷新
                    isRefreshable=true;
                }
                else if(isLoadEnabled&&isScrollIdle&&firstItemIndex+visibleItemCount==totalItemCount){//滑动到底部时可以加载
                    isLoadable=true;
                }
                startY=(int)ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the down point and is positive for a downward drag.
                offsetY=(int)ev.getY()-startY;      //不一定从顶部开始下拉
                if(isRefreshEnabled&&isRefreshable&&offsetY>0){//正在滑动且可以刷新(下拉)
                    // With headerHeight 120, a 50 px drag gives top padding -70 and STATE_PULLING,
                    // and a 130 px drag gives 10 and STATE_PREPARED.
                    setViewPadding(-headerHeight+offsetY,-footerHeight);
                    if(offsetY>=headerHeight){
                        setCurrentState(STATE_PREPARED);
                    }else{
                        setCurrentState(STATE_PULLING);
                    }
                }
                else if(isLoadEnabled&&isLoadable&&offsetY<0){                  //正在滑动且可以加载(上拉)
                    // offsetY is negative here, so the bottom padding shrinks toward 0. For
                    // example, footerHeight 100 and offsetY -40 give -60.
                    setViewPadding(-headerHeight,-footerHeight-offsetY);
                    if(offsetY<=-footerHeight) {
                        getInto++;
                        if(getInto>1){
                            footerView.setVisibility(VISIBLE);
                        }
                        setCurrentState(STATE_PREPARED);
                    }else{
                        setCurrentState(STATE_PULLING);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if(isRefreshEnabled&&isRefreshable&&offsetY>0){                 //放开手指后下拉刷新
                    // A release past the header height sets top padding 0 to keep the header fully
                    // shown. PullLoad is called directly, so setInteface must have been called
                    // first.
                    if(offsetY>headerHeight){
                        setViewPadding(0,-footerHeight);
                        setCurrentState(STATE_REFRESHING);
                        loadListener.PullLoad();
                    }else{
                        setViewPadding(-headerHeight,-footerHeight);
                        setCurrentState(STATE_NORMAL);
                    }
                }
                else if(isLoadEnabled&&isLoadable&&offsetY<0){                  //放开手指后上拉加载
                    // Mirrors the refresh case: bottom padding 0 keeps the footer open while
                    // onLoad runs.
                    if(offsetY<-footerHeight){
                        setViewPadding(-headerHeight,0);
                        setCurrentState(STATE_REFRESHING);
                        loadListener.onLoad();
                    }else{
                        setViewPadding(-headerHeight,-footerHeight);
                        setCurrentState(STATE_NORMAL);
                    }
                }
                // Cleared only after setCurrentState, which reads these flags to choose between
                // the header and the footer.
                isRefreshable=false;                                            //放开手指时可以置为不可刷新加载了
                isLoadable=false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture hides whichever view was being pulled, without calling the
                // listener.
                if((isRefreshable&&offsetY>0)||(isLoadable&&offsetY<0)){        //手势被取消时收回头尾布局
                    setViewPadding(-headerHeight,-footerHeight);
                    setCurrentState(STATE_NORMAL);
                }
                isRefreshable=false;
                isLoadable=false;
                break;
            default:
                break;
        }return super.onTouchEvent(ev);
    }

    /**
     * Which view is updated depends on isRefreshable and isLoadable, so callers must run it before
     * clearing them. STATE_NORMAL hides both spinners and shows the arrow but leaves the tips as
     * they are.
     */
    private void setCurrentState(int state) {
        switch(state){
            case STATE_NORMAL:
                headerProgress.setVisibility(View.GONE);
                arrow.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
                break;
            case STATE_PULLING:
                if(isRefreshEnabled&&isRefreshable) {
                    headerTip.setText("下拉可以刷新");
                    // Rotates back only if the arrow is turned, so repeated moves below the
                    // threshold do not replay the animation.
                    if(rotateTime==1){
                        ObjectAnimator mAnimator=ObjectAnimator.ofFloat(arrow,"rotation",180,0);
                        mAnimator.setDuration(200);
                        mAnimator.start();
                        rotateTime--;
                    }
                }
                else if(isLoadEnabled&&isLoadable) {
                    footerTip.setText("上拉加载更多");
                }
                break;
            case STATE_PREPARED:
                if(isRefreshEnabled&&isRefreshable){
                    headerTip.setText("松开手指刷新");
                    // Turns the arrow only once per pull past the threshold.
                    if(rotateTime==0){
                        ObjectAnimator mAnimator=ObjectAnimator.ofFloat(arrow,"rotation",0,180);
                        mAnimator.setDuration(200);
                        mAnimator.start();
                        rotateTime++;
                    }
                }
                else if(isLoadEnabled&&isLoadable){
                    footerTip.setText("松开手指加载");
                }
                break;
            case STATE_REFRESHING:
                 if(isRefreshEnabled&&isRefreshable){
                     arrow.setVisibility(View.GONE);//箭头消失
                     headerProgress.setVisibility(View.VISIBLE);//菊花显示
                     // Returns the arrow to its starting angle before a refresh, so the next pull
                     // starts from 0.
                     if(rotateTime==1){
                         ObjectAnimator mAnimator=ObjectAnimator.ofFloat(arrow,"rotation",180,0);
                         mAnimator.setDuration(200);
                         mAnimator.start();
                         rotateTime--;
                     }
                     headerTip.setText("正在刷新......");
                    }
                else if(isLoadEnabled&&isLoadable){
                     // When clicked is set, the footer shows a grey "显示更多" tip whose click calls
                     // tianqiClicke.navigator(), so setTianqiClicke must have been called. onLoad
                     // is still called after this state is set.
                     if(isClicked){
                         footerProgress.setVisibility(View.GONE);
                         footerTip.setTextColor(0xff999999);
                         footerTip.setText("显示更多");
                         footerTip.setOnClickListener(new OnClickListener() {
                             @Override
                             public void onClick(View view) {
                                 tianqiClicke.navigator();
                             }
                         });
                     }else{
                         footerProgress.setVisibility(View.VISIBLE);
                         footerTip.setText("正在加载......");
                     }
                }
                break;
        }
    }

    /**
     * Callers invoke this when their data is in; both views are hidden again and the spinners
     * reset.
     */
    public void loadComplete() {    //加载完成后隐藏头尾布局,恢复正常状态
        setViewPadding(-headerHeight,-footerHeight);
        setCurrentState(STATE_NORMAL);
    }

    /**
     * initView calls this with (true,true), so both features start enabled; disabling one stops
     * new gestures from arming it.
     */
    public void setEnables(boolean enableRefresh, boolean enableLoad) {
        this.isRefreshEnabled = enableRefresh;
        this.isLoadEnabled=enableLoad;
    }

    //回调接口     在什么时刻调用加载数据
    public interface LoadListener {
        /**
         * onLoad fires on a pull-up released past the footer height, and PullLoad fires on a
         * pull-down released past the header height.
         */
        void onLoad();//上拉加载的监听
        void PullLoad();//下拉刷新的监听
    }
    //设置加载回调
    public void setInteface(LoadListener mLoadListener) {
        loadListener = mLoadListener;
    }

    public void setTianqiClicke(TianqiClicke tianqiClicke) {
        this.tianqiClicke = tianqiClicke;
    }
}
