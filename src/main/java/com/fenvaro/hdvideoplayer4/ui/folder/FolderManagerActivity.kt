/*
 * Lets the user edit the list of folder tree URIs stored under "dir_uris" in the default shared
 * preferences. Edits are staged first. pendingUris holds the list as it would be saved,
 * grantedUris holds newly picked URIs whose persistable permission is not yet taken, and
 * revokedUris holds removed URIs whose permission must be released. Folders are picked through the
 * system tree picker using request code 105, and removals come from the adapter's listener.
 * saveChanges applies both permission sets and writes pendingUris, and it runs from the save click
 * or from the confirm button of the leave dialog.
 */
package com.fenvaro.hdvideoplayer4.ui.folder

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.ActivityFolderManagerBinding
import app.ui.AdsHelper
import decoration.SpacingItemDecoration
import animator.OvershootItemAnimator
import com.fenvaro.hdvideoplayer4.R
import app.config.FolderLimit
import theme.ColorUtil

class FolderManagerActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Set by saveChanges and cleared by each removal, so onBackPressed can finish with RESULT_OK
     * without asking again.
     */
    private var saved = false
    /**
     * Null means nothing has been staged, and both the save click and onBackPressed read it that
     * way. Because this is a HashSet, lists built from it do not keep insertion order.
     */
    private var pendingUris: HashSet<String>? = null
    /**
     * Holds URIs picked during this session. Removing one of them drops it from this set instead
     * of adding it to revokedUris, and picking a revoked URI again works the same way in reverse.
     */
    private val grantedUris = LinkedHashSet<String>()
    private val revokedUris = LinkedHashSet<String>()
    private lateinit var folderManagerAdapter: FolderManagerAdapter
    private lateinit var binding: ActivityFolderManagerBinding
    private lateinit var sharedPreferences: SharedPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFolderManagerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.argb(33, 0, 0, 0)
        window.navigationBarColor = ColorUtil.getColor(this, R.color.e)
        setSupportActionBar(binding.toolbarLayout.toolbar)
        supportActionBar?.let {
            it.title = getString(R.string.A)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }
        folderManagerAdapter = FolderManagerAdapter(this)
        binding.recyclerView.let {
            it.setHasFixedSize(true)
            it.addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.b)))
            it.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            it.itemAnimator = OvershootItemAnimator(OvershootInterpolator(1f))
            it.adapter = folderManagerAdapter
        }
        binding.addButton.setOnClickListener(this)
        binding.saveButton.setOnClickListener(this)
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // The stored set is copied into a list before it is submitted, and an absent key gives an
        // empty list.
        val stringSet = sharedPreferences.getStringSet("dir_uris", LinkedHashSet())
        folderManagerAdapter.submitList(
            ArrayList(
                stringSet
                    ?: LinkedHashSet()
            )
        )
        folderManagerAdapter.setOnItemRemoveListener(object : FolderManagerAdapter.OnItemRemoveListener {
            // Example: with {A, B} stored, removing B stages {A} and puts B in revokedUris. If B
            // had been picked during this session, it is only dropped from grantedUris.
            override fun onRemove(uriString: String, position: Int) {
                saved = false
                pendingUris =
                    HashSet(folderManagerAdapter.currentList).apply {
                        remove(uriString)
                    }
                if (grantedUris.contains(uriString)) {
                    grantedUris.remove(uriString)
                } else {
                    revokedUris.add(uriString)
                }
                binding.saveButton.isEnabled = true
                folderManagerAdapter.submitList(ArrayList(pendingUris!!))
            }
        })
    }

    override fun onClick(v: View) {
        if (v.id == R.id.p) {
            // Adding stops once the list holds FolderLimit.max() entries.
            if (folderManagerAdapter.itemCount >= FolderLimit.max()) {
                Toast.makeText(this, "You can only add ${FolderLimit.max()} folders", Toast.LENGTH_SHORT).show()
                return
            }
            // The tree picker opens only on Android 11 (R) and later; on older releases the click
            // does nothing. EXTRA_INITIAL_URI asks the picker to start at the primary storage
            // root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                AdsHelper.releaseAds()
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                intent.putExtra(
                    DocumentsContract.EXTRA_INITIAL_URI,
                    Uri.parse("content://com.android.externalstorage.documents/tree/primary")
                )
                startActivityForResult(intent, 105)
            }
        } else if (v.id == R.id.b3) {
            // With nothing staged there is nothing to save, so the click is ignored and the screen
            // stays open.
            if (pendingUris == null) {
                return
            }
            saveChanges()
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Takes the persistable permission again for each stored URI. A SecurityException means the
     * grant is gone, so that URI is dropped from the staged list and from both pending sets.
     */
    override fun onResume() {
        super.onResume()
        val uriSet = sharedPreferences.getStringSet(
            "dir_uris",
            LinkedHashSet()
        ) // Lấy lại danh sách URI đã lưu
        var hasRemovedInvalidUri = false
        uriSet?.forEach { uriString ->
            try {
                contentResolver.takePersistableUriPermission(
                    Uri.parse(uriString),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
            } catch (e: SecurityException) {
                e.printStackTrace()
                if (pendingUris == null) {
                    pendingUris = HashSet(folderManagerAdapter.currentList)
                }
                pendingUris?.remove(uriString)
                if (grantedUris.contains(uriString)) {
                    grantedUris.remove(uriString)
                }
                if (revokedUris.contains(uriString)) {
                    revokedUris.remove(uriString)
                }
                hasRemovedInvalidUri = true
            }
        }
        if (pendingUris != null && hasRemovedInvalidUri) {
            folderManagerAdapter.submitList(ArrayList(pendingUris!!))
            // The dropped URI is still in the stored list, so the staged list differs and can be saved.
            binding.saveButton.isEnabled = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns no data and is ignored.
        if (requestCode == 105 && data != null) {
            val treeUri = data.data
            // The result is skipped when the list holds exactly one entry equal to the picked URI.
            // With more entries, a duplicate is absorbed by the HashSet built below.
            treeUri?.toString()?.let { uriString ->
                if (folderManagerAdapter.itemCount == 1) {
                    val list = folderManagerAdapter.currentList
                    if (TextUtils.equals(
                            list[0],
                            uriString
                        )
                    ) { // Nếu hiển thị thư mục hiện tại thì bỏ qua
                        return
                    }
                }
                binding.saveButton.isEnabled = true

                // Example: with {A} stored, removing A and then picking it again empties
                // revokedUris and stages {A}, so saving then makes no permission calls.
                if (revokedUris.contains(uriString)) {
                    revokedUris.remove(uriString)
                } else {
                    grantedUris.add(treeUri.toString())
                }

                pendingUris =
                    HashSet(folderManagerAdapter.currentList)
                        .apply {
                            add(treeUri.toString())
                        }

                folderManagerAdapter.submitList(ArrayList(pendingUris!!))
            }
        }
    }

    /**
     * The toolbar home arrow goes through onBackPressed so that unsaved changes are caught, and
     * super then handles the item as well.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * There are three outcomes. With nothing staged the screen leaves normally, after a save it
     * finishes with RESULT_OK, and otherwise a dialog asks whether to save first, with either
     * button finishing the screen.
     */
    override fun onBackPressed() {
        if (pendingUris == null) {
            super.onBackPressed()
        } else if (saved) {
            setResult(RESULT_OK)
            finish()
        } else {
            AlertDialog.Builder(this,R.style.a)
                .setTitle(R.string.q0)
                .setMessage(R.string.r0)
                .setPositiveButton(android.R.string.ok) { dialog, which ->
                    saveChanges()
                    dialog.dismiss()
                    setResult(RESULT_OK)
                    finish()
                }
                .setNegativeButton(android.R.string.cancel) { dialog, which ->
                    dialog.dismiss()
                    finish()
                }.create().apply {
                    window?.setBackgroundDrawableResource(R.drawable.h)
                    // The dialog buttons exist only after show(), so their colours are set
                    // afterwards.
                    show()
                    getButton(AlertDialog.BUTTON_POSITIVE).setTextColor( ColorUtil.getColor(context,R.color.a))
                    getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                        ColorUtil.getColor(context,R.color.a))
                }
        }
    }

    /**
     * Releases the revoked grants before taking the new ones, then writes the staged set. Both
     * callers reach this only once pendingUris has been set.
     */
    private fun saveChanges() {
        for (uri in revokedUris) {
            contentResolver.releasePersistableUriPermission(
                Uri.parse(uri),
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        }
        for (uri in grantedUris) {
            contentResolver.takePersistableUriPermission(
                Uri.parse(uri),
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        }
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background, so onResume and later reads see the new set.
        sharedPreferences.edit().putStringSet("dir_uris", pendingUris).apply()
        saved = true
    }
}
