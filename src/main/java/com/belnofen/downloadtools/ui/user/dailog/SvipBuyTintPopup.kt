/*
 * Shows a centred super-VIP promotion popup with a one-hour countdown and a list of gift apps
 * loaded over HTTP. A caller shows it through showPopup(). The popup framework then runs onCreate,
 * which binds the views, wires every tap to open SuperVipBuyCenterActivity, starts the timer and
 * requests the gift list. onCreate creates the timer and onDestroy cancels it. The adapter is
 * shared between the RecyclerView binding in onCreate and the network callback in getGiftData,
 * which fills it later.
 */
package com.belnofen.downloadtools.ui.user.dailog

import android.content.Context
import android.os.CountDownTimer
import android.view.Display
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.belnofen.downloadtools.R
import com.belnofen.downloadtools.ui.user.activity.SuperVipBuyCenterActivity
import com.belnofen.downloadtools.ui.user.adapter.SvipGiftAppAdapter
import com.belnofen.downloadtools.utils.OkHttpUtil

class SvipBuyTintPopup(context: Context) : CenterPopupView(context) {

    companion object {
        private const val TAG = "SvipBuyTintPopup"
    }

    /**
     * Created lazily on its first access in onCreate, so the RecyclerView and the network callback
     * both use this one instance.
     */
    private val adapter: SvipGiftAppAdapter by lazy {
        SvipGiftAppAdapter(true)
    }
    
    // 控件引用
    private lateinit var root: com.google.android.material.card.MaterialCardView
    /**
     * onTick writes the remaining minutes into tvTime, the seconds into tvPoints and the
     * hundredths of a second into tvSeconds.
     */
    lateinit var tvTime: TextView
    lateinit var tvPoints: TextView
    lateinit var tvSeconds: TextView

    private lateinit var recyclerView: RecyclerView
    
    // 倒计时器
    private var countDownTimer: CountDownTimer? = null

    /**
     * CenterPopupView inflates this layout, and it must contain every id that onCreate looks up.
     */
    override fun getImplLayoutId(): Int = R.layout.popup_svip_tint

    override fun onCreate() {
        super.onCreate()
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)

        // 初始化控件
        root = findViewById(R.id.root)
        // A tap on the card opens the purchase centre but leaves the popup showing, unlike the
        // image and list-item taps, which dismiss it first.
        root.setOnClickListener {
            SuperVipBuyCenterActivity.start(context)
        }
        val imageView = findViewById<ImageView>(R.id.imageView)
        val imageView2 = findViewById<ImageView>(R.id.imageView2)
        imageView.setOnClickListener {
            dismiss()
            SuperVipBuyCenterActivity.start(context)
        }
        imageView2.setOnClickListener {
            dismiss()
            SuperVipBuyCenterActivity.start(context)
        }
        adapter.setOnItemClickListener { _, _, _ ->
            dismiss()
            SuperVipBuyCenterActivity.start(context)
        }
        val ivClose = findViewById<ImageView>(R.id.ivClose)
        // Closing always dismisses the popup. Math.random() returns a value in [0, 1), so about
        // half of all closes also open the purchase centre.
        ivClose.setOnClickListener {
            dismiss()
            val radom = Math.random()
            if (radom < 0.5) {
                SuperVipBuyCenterActivity.start(context)
            }
        }

        // 初始化计时器控件
        tvTime = findViewById(R.id.time)
        // All three timer views must be assigned before startCountDown runs, because onTick writes
        // to them and reading an unset lateinit field throws.
        tvPoints = findViewById(R.id.points)
        tvSeconds = findViewById(R.id.seconds)
        
        // 开始倒计时
        startCountDown()

        // The gift request runs last. Its result arrives asynchronously, so the list stays empty
        // until the callback posts data.
        getGiftData()
    }
    /**
     * 显示对话框
     */
    fun showPopup() {
        // Taps outside the popup and the back key do not dismiss it, so it closes only through the
        // dismiss() calls in the click handlers.
        XPopup.Builder(context)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asCustom(this)
            .show()
    }

    /**
     * 动态调整对话框高度以适应内容
     */
    private fun adjustDialogHeight() {
        try {
            val imageView = findViewById<ImageView>(R.id.imageView)
            val imageView2 = findViewById<ImageView>(R.id.imageView2)
            val nestedScrollView = findViewById<androidx.core.widget.NestedScrollView>(R.id.nestedScrollView)
            
            // 获取屏幕宽度
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as android.view.WindowManager
            val display: Display = windowManager.defaultDisplay
            val screenWidth = display.width
            
            // 根据屏幕宽度，按图片宽高比计算 imageView 的高度
            val options1 = android.graphics.BitmapFactory.Options()
            options1.inJustDecodeBounds = true
            android.graphics.BitmapFactory.decodeResource(context.resources, R.drawable.img_svip_tint, options1)
            val imageWidth1 = options1.outWidth.toFloat()
            val imageHeight1 = options1.outHeight.toFloat()
            
            // 计算 imageView 基于屏幕宽度的高度
            val imageHeightRatio1 = imageHeight1 / imageWidth1
            val calculatedImageHeight1 = (screenWidth * imageHeightRatio1).toInt()
            
            // 根据图片宽高比计算 imageView2 的高度
            val options2 = android.graphics.BitmapFactory.Options()
            options2.inJustDecodeBounds = true
            android.graphics.BitmapFactory.decodeResource(context.resources, R.drawable.img_svip_tint2, options2)
            val imageWidth2 = options2.outWidth.toFloat()
            val imageHeight2 = options2.outHeight.toFloat()
            
            val imageHeightRatio2 = imageHeight2 / imageWidth2
            val calculatedImageHeight2 = (screenWidth * imageHeightRatio2).toInt()
            
            // 设置 imageView 的高度
            val imageViewParams = imageView.layoutParams
            imageViewParams.height = calculatedImageHeight1

            imageView.requestLayout()
            
            // 设置 imageView2 的高度
            val imageView2Params = imageView2.layoutParams
            imageView2Params.height = calculatedImageHeight2
            imageView2.requestLayout()
            

            val recyclerViewHeight = 200
            val textViewHeight = 60
            val paddingHeight = 40
            val totalHeight = calculatedImageHeight1 + calculatedImageHeight2 + recyclerViewHeight + textViewHeight + paddingHeight
            
            // 设置最大高度限制（不超过屏幕宽度的90%）
            val maxHeight = (screenWidth * 0.9).toInt()
            val finalHeight = totalHeight.coerceAtMost(maxHeight)
            
            // 设置 nestedScrollView 的高度
            val nestedScrollViewParams = nestedScrollView.layoutParams
            nestedScrollViewParams.height = finalHeight
            nestedScrollView.requestLayout()
            
            android.util.Log.d(TAG, "对话框高度调整完成: 图片1高度=$calculatedImageHeight1, 图片2高度=$calculatedImageHeight2, 总高度=$finalHeight")
        } catch (e: Exception) {
            android.util.Log.e(TAG, "调整对话框高度失败: ${e.message}")
        }
    }

    /**
     * 开始倒计时
     */
    private fun startCountDown() {
        // 60 × 60 × 1000 gives 3,600,000 ms of countdown.
        val totalTime = 60 * 60 * 1000L // 1小时转换为毫秒
        
        // A 10 ms interval drives the hundredths digit. The timer is created in onCreate on the UI
        // thread, and its callbacks update the views directly.
        countDownTimer = object : CountDownTimer(totalTime, 10) { // 每10毫秒更新一次，实现百分位
            // Example: with 3,599,990 ms left, totalSeconds is 3599, minutes is 59, seconds is 59
            // and hundredths is 990 / 10 = 99, so the display reads 59 59 99.
            override fun onTick(millisUntilFinished: Long) {
                // 计算分钟、秒和百分位
                val totalSeconds = millisUntilFinished / 1000
                val minutes = (totalSeconds / 60).toInt()
                val seconds = (totalSeconds % 60).toInt()
                val percentage = ((millisUntilFinished % 1000) / 10).toInt() // 百分位
                
                // 更新UI
                tvTime.text = String.format("%02d", minutes)
                tvPoints.text = String.format("%02d", seconds)
                tvSeconds.text = String.format("%02d", percentage)
            }
            
            // Runs only if the full hour passes without the popup being destroyed, and leaves all
            // three fields at zero.
            override fun onFinish() {
                // 倒计时结束时显示00:00:00
                tvTime.text = "00"
                tvPoints.text = "00"
                tvSeconds.text = "00"
                android.util.Log.d(TAG, "倒计时结束")
            }
        }
        
        countDownTimer?.start()
    }

    /**
     * Cancelling the timer stops ticks from writing to the views after the popup is destroyed.
     * Clearing the reference drops the finished timer.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 清理倒计时器
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun getGiftData() {
        android.util.Log.d(TAG, "queryMoreVip")
        val url = "http://api.gifts.example/svip_gift_data/index.php?package=" + context.packageName
        try {
            val okHttpUtil = OkHttpUtil()
            // The response body is parsed with Gson into GiftAppResponse. The list is then handed
            // to the adapter through recyclerView.post, which runs on the view's UI thread. A
            // parse error is only logged, and the list stays as it was.
            okHttpUtil.get(url) { body, i ->
                try {
                    android.util.Log.d(TAG, "请求成功: $body")
                    val gson = com.google.gson.Gson()
                    val giftResponse = gson.fromJson(body, SuperVipBuyCenterActivity.GiftAppResponse::class.java)

                    // 确保在主线程更新UI
                    recyclerView.post {
                        adapter.setList(giftResponse.giftList)
                    }
                } catch (e: Exception) {
                    android.util.Log.e(TAG, "数据解析失败: ${e.message}")
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            // This outer catch covers errors raised while building or starting the request. It
            // prints them, and the popup stays open with an empty list.
            e.printStackTrace()
        }
    }
}
