/*
 * Loads the view model's common-words list and splits it into pages of ten, each shown as a
 * PhraseFragment in a ViewPager. onCreate reads the conversation target from the intent, then
 * registers the observer and triggers the query. Each result with non-null data calls
 * initFragmentViewPager, which builds the pages and sets the adapter. The title shows the current
 * page number over the page count and is updated on every page change.
 */
package cn.rongcloud.im.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import cn.rongcloud.im.R
import cn.rongcloud.im.model.CollectBean
import cn.rongcloud.im.net.HttpClientManager
import cn.rongcloud.im.net.service.UserService
import cn.rongcloud.im.ui.fragment.PhraseFragment
import cn.rongcloud.im.utils.GsonUtil
import cn.rongcloud.im.viewmodel.UserInfoViewModel
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.activity_phrase_tab.*

class PhraseTabActivity : TitleBaseActivity() {
    private var targetId = ""

    private lateinit var userInfoViewModel: UserInfoViewModel

    private lateinit var userService: UserService

    // Holds the pages in list order, and the pager adapter reads this list directly for items and
    // count.
    private val fragments: MutableList<Fragment> = mutableListOf()
    private var listData: MutableList<CollectBean> = mutableListOf()
    private var gson = GsonUtil.getGson()
    private lateinit var conversationType: Conversation.ConversationType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phrase_tab)
        initView()
        initViewModel()
        userInfoViewModel.setQueryCommonWordsList()
    }

    private fun initView() {
        titleBar.setTitle(R.string.seal_phrase_text_title)
        conversationType =
            intent.getSerializableExtra("conversationType") as Conversation.ConversationType
        targetId = intent.getStringExtra("targetId") ?: ""
        userService =
            HttpClientManager.getInstance(this).client.createService(UserService::class.java)


    }


    /**
     * 使用ViewModel
     */
    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        // The resource status is not checked here; any emission carrying non-null data builds the
        // pages.
        userInfoViewModel.queryCommonWordsList.observe(this, androidx.lifecycle.Observer { it.data?.let { list -> initFragmentViewPager(list) } })

    }


    private fun initFragmentViewPager(list: List<CollectBean>) {
        // An empty list sets no adapter, so the pager stays empty and the title keeps its plain
        // text.
        if (list.isEmpty()) {
            return
        }
        val tempList: MutableList<CollectBean> = mutableListOf()
        // 每 10 条分为一页
        list.forEachIndexed { index, collectBean ->
            tempList.add(collectBean)
            // A page closes after every tenth item. For 23 items, indices 9 and 19 close pages of
            // 10 each, and the 3 left over form a third page. The copy is needed because tempList
            // is cleared right after.
            if ((index + 1) % 10 == 0) {
                fragments.add(PhraseFragment.newInstance(conversationType, targetId, ArrayList(tempList)))
                tempList.clear()
            }

        }
        if (tempList.size > 0) {
            // The last partial page takes tempList itself, with no copy, since it is not cleared
            // again. mutableListOf yields an ArrayList, so the cast holds.
            fragments.add(PhraseFragment.newInstance(conversationType, targetId, tempList as ArrayList<CollectBean>))
        }
        if (fragments.size > 0) {
            // Starts at page 1, for example "1/3" for 23 items.
            titleBar.setTitle("常用语1/${fragments.size}")
        }
        val pagerAdapter: FragmentPagerAdapter =
            object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }

                override fun getCount(): Int {
                    return fragments.size
                }

            }
        vp.adapter = pagerAdapter
        // Setting the limit to the page count keeps every page's fragment alive, not just the
        // neighbours of the current page.
        vp.offscreenPageLimit = fragments.size
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // position is zero-based, so 1 is added to show page numbers starting at 1.
                titleBar.setTitle("常用语${position + 1}/${fragments.size}")
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }


}
