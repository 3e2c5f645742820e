/*
 * Plays a short Lottie animation as a guide and then closes itself. On every resume it restarts
 * the animation at a fifth of its normal speed. The screen finishes with no exit transition once
 * progress passes halfway, or else when the animation ends. start opens it with an explicit
 * component intent.
 */
package app.usage.tracker.screen.time.pemission

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.usage.tracker.screen.time.R
import com.airbnb.lottie.LottieAnimationView
import androidx.appcompat.app.AppCompatActivity

class UsagePermissionGuideActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usage_permission_guide)
    }

    // The only view looked up here, toggleAnimView, is always in the layout.
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id)!!


    override fun onResume() {
        super.onResume()
        val animView = findViewById<LottieAnimationView>(R.id.toggleAnimView)
        // At 0.2, playback takes five times the animation's authored duration.
        animView.speed = 0.2F

        animView.addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            if (animView.progress >= 0.5f) {
                animView.cancelAnimation()
                finish()
                // Called right after finish, with zero resources, so the screen vanishes without a
                // closing animation.
                overridePendingTransition(0, 0)
            }
        })
        animView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                finish()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {
            }


        })
        animView.playAnimation()
    }


    companion object {
         /**
          * No new-task flag is set, so the context passed in is expected to be an Activity.
          */
         fun start(context: Context) {
            val intent = Intent()
            intent.component = ComponentName(context, UsagePermissionGuideActivity::class.java)
            context.startActivity(intent)
        }
    }
}
