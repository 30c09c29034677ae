/*
 * Screen for writing a new text entry in the collection or editing an existing one, opened for a
 * result by startIntent. initView reads the extras and picks add or edit mode from whether an id
 * was passed. The Save button sends the text through UserInfoViewModel. The collectAdd and
 * collectEdit observers then set RESULT_OK and finish, so the caller learns of the change through
 * onActivityResult with request code 1000.
 */
package cn.rongcloud.im.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Selection
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.rongcloud.im.R
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.viewmodel.UserInfoViewModel

import io.rong.imlib.RongIMClient

import kotlinx.android.synthetic.main.activity_collect_txt_edit.*

class CollectTxtActivity : TitleBaseActivity() {
    private lateinit var userInfoViewModel : UserInfoViewModel
    // "-1" means a new entry is being added rather than an existing one edited
    private var id : String = "-1"
    private var content : String = ""

    companion object{
        /**
         * Both extras may be null. initView then falls back to "-1" and "", so calling this with
         * no id opens the screen in add mode.
         */
        fun startIntent( context: Activity, id:String? = null, content:String? = null ){
            val intent = Intent(context, CollectTxtActivity::class.java)
            intent.putExtra("id",id)
            intent.putExtra("content",content)
            context.startActivityForResult(intent,1000)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collect_txt_edit)
        initView()
        initViewModel()
    }

    private fun initView() {
        // A missing id extra becomes "-1", which is the value that selects add mode for both the
        // title and the Save action.
        id = intent.getStringExtra("id")?:"-1"
        content = intent.getStringExtra("content")?:""
        if( id == "-1" ) titleBar.setTitle("添加收藏")
        else titleBar.setTitle("修改收藏")

        if( content.isNotEmpty() ){
            etInput.setText(content)
            // Puts the cursor after the prefilled text so the user keeps typing at its end.
            Selection.setSelection(etInput.text,content.length)
        }

        // The listener reads userInfoViewModel, which is only assigned later in initViewModel.
        // This works because a click can only happen after onCreate has finished both calls.
        titleBar.setOnBtnRightClickListener("保存") {
            // The second argument is the text cut to its first 10 characters, e.g. "Hello world
            // again" becomes "Hello worl". The edit branch passes the full text in both places.
            if( id == "-1" ) userInfoViewModel.setCollectAdd(etInput.text.toString(),"%.10s".format(etInput.text.toString()), RongIMClient.getInstance().currentUserId ,"1")
            else userInfoViewModel.setCollectEdit(id,etInput.text.toString(),etInput.text.toString(),"1")
        }


    }

    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        // Only SUCCESS is handled here. Other statuses show nothing, unlike the edit observer,
        // which toasts on ERROR.
        userInfoViewModel.collectAdd.observe(this,Observer { result ->
            if(result.status == Status.SUCCESS ){
                Toast.makeText(this,"收藏成功",Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        userInfoViewModel.collectList.observe(this,Observer { result ->
            val list = result.data
            if( result.status == Status.SUCCESS  && list != null){
                val mutalist : MutableList<String?> = mutableListOf()
                list.forEach {
                    mutalist.add(it.content)
                }
            }
        })

        userInfoViewModel.collectEdit.observe(this,Observer { result->
            when(result.status){
                Status.SUCCESS -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                Status.ERROR -> showToast(R.string.common_request_failed)

            }
        })

    }

}
