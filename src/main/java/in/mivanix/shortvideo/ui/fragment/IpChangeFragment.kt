/*
 * Lets the user pick or type the API host the app talks to, and saves that choice. On view
 * creation, the edit field is filled with MivanixHttpClient's current endpoint. The four check
 * boxes act as a single-choice group, and checking one writes its preset ApiUrls value into the
 * field. Save stores the field text under "api_host" with SpUtils and then shows a toast with the
 * environment label and endpoint. Show displays the same toast without saving.
 */
package `in`.mivanix.shortvideo.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.ext.ViewClickBinder
import `in`.mivanix.shortvideo.network.ApiUrls
import `in`.mivanix.shortvideo.network.MivanixHttpClient
import `in`.mivanix.shortvideo.util.SpUtils
import kotlinx.android.synthetic.main.fragment_ipchange.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class IpChangeFragment : LeakWatchBaseCommonFragment(), CompoundButton.OnCheckedChangeListener {

    companion object {
        fun newInstance(): IpChangeFragment {
            return IpChangeFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ipchange, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun showCurrentEnv(){
        // Compares the client's current endpoint with the four ApiUrls presets to pick a label. A
        // host that matches none of them produces "UNKNOWN" followed by a space and the host.
        val env = when(MivanixHttpClient.instance.apiEndPoint){
            ApiUrls.ipTestUrl -> "DEV"
            ApiUrls.ipUrl -> "DAILY"
            ApiUrls.preUrl -> "PRE"
            ApiUrls.productionUrl -> "ONLINE"
            else -> "UNKNOWN"
        }+" " + MivanixHttpClient.instance.apiEndPoint
        val toast = Toast.makeText(activity, env,  Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * Saving comes first. The toast then shows whatever endpoint the client reports after the
     * save.
     */
    private fun saveIpAndShow(){
        saveApiHost()
        showCurrentEnv()
    }

    fun initView() {
        val mTitleTv = tv_toolbar_center_title
        mTitleTv.setText("Server Setting")
        val mBackBtn = tv_trans_toolbar_back_icon
        mBackBtn.onClick { activity?.finish() }

        val mEtIp = ip_edit
        // Filling the field with the endpoint in use means that pressing Save without editing
        // stores that same host.
        mEtIp?.setText(MivanixHttpClient.instance.apiEndPoint)
        val showBtn = show
        if (showBtn != null) {
            ViewClickBinder.bindClick(showBtn, View.OnClickListener { showCurrentEnv() })
        }
        val saveBtn = save
        ViewClickBinder.bindClick(saveBtn, View.OnClickListener { saveIpAndShow() })

        // All four boxes share this fragment as their listener, so onCheckedChanged tells them
        // apart by view id.
        check_box1?.setOnCheckedChangeListener(this)
        check_box2?.setOnCheckedChangeListener(this)
        check_box3?.setOnCheckedChangeListener(this)
        check_box4?.setOnCheckedChangeListener(this)
    }

    // Checking one environment unchecks the others and fills in its host.
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Unchecking the other boxes runs this callback again with isChecked false, and this guard
        // ignores those calls. As a result, only the box the user checked writes to the field.
        if(isChecked){
            when(buttonView.id){
                R.id.check_box1 -> {
                    check_box2?.isChecked = false
                    check_box3?.isChecked = false
                    check_box4?.isChecked = false
                    ip_edit?.setText(ApiUrls.ipTestUrl)
                }
                R.id.check_box2 -> {
                    check_box1?.isChecked = false
                    check_box3?.isChecked = false
                    check_box4?.isChecked = false
                    ip_edit?.setText(ApiUrls.ipUrl)
                }
                R.id.check_box3 -> {
                    check_box1?.isChecked = false
                    check_box2?.isChecked = false
                    check_box4?.isChecked = false
                    ip_edit?.setText(ApiUrls.preUrl)
                }
                R.id.check_box4 -> {
                    check_box1?.isChecked = false
                    check_box2?.isChecked = false
                    check_box3?.isChecked = false
                    ip_edit?.setText(ApiUrls.productionUrl)
                }
            }
        }

    }

    private fun saveApiHost() {
        // If the fragment is not attached, context is null and nothing is saved.
        context?.let {
            val mEtIp = ip_edit
            // Saves the field text as typed, so a host entered by hand is stored as well as a
            // preset.
            SpUtils.putValue(it, "api_host", mEtIp?.text.toString())
        }

    }
}
