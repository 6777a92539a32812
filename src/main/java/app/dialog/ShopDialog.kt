/*
 * A full-screen dialog that features one in-app product at a time, chosen by a rank from 0 to 3,
 * with a buy button and three rows listing the other products. showProduct first shows the dialog,
 * which runs onCreate and inflates the binding, then calls bindItem to fill the featured product
 * and rows, then applyTheme to style the text. Each row looks in BillingManager.purchases for a
 * PURCHASED entry with the row's SKU: a bought row shows a done mark, and an unbought row shows a
 * get button that rebinds the dialog to that product's rank. The buy button passes the featured
 * SKU string to the SkuCallback; this class starts no purchase itself.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import diary.billing.BillingManager
import app.ui.binding.ShopDialogBinding
import diary.callback.SkuCallback
import app.util.AppSettings
import app.util.AppUtils
import app.util.LayoutSizer
import com.android.billingclient.api.Purchase
import com.tpc.diamond.lock.secret.diary.R

/**
 * Dialog for shopping in-app products
 */
class ShopDialog(context: Context, purchaseListener: SkuCallback) : Dialog(context), View.OnClickListener {

    /**
     * Settings singleton; only applyTheme reads it, for the typeface and font color.
     */
    private val globals: AppSettings = AppSettings.getInstance()
    /**
     * Assigned only in onCreate, so calling applyTheme, bindItem or any row setup before the
     * dialog is first shown throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ShopDialogBinding
    /**
     * Receives the SKU string of whichever product is featured when the buy button is tapped.
     */
    val purchaseListener: SkuCallback

    init {
        LayoutSizer.getInstance()
        this.purchaseListener = purchaseListener
    }

    /**
     * Apply theme to view
     */
    fun applyTheme() {
        // Read on every call, so changed settings apply the next time applyTheme runs.
        val selectedFont = globals.selectedTypeface
        val fontColor = globals.selectedFontColor

        binding.inappTitle.typeface = selectedFont
        binding.inappDescription.typeface = selectedFont

        binding.inappTitle.setTextColor(fontColor)
        binding.inappDescription.setTextColor(fontColor)

        // The close icon is tinted red whatever the theme color is.
        binding.shopClose.setColorFilter(Color.RED)

        binding.btnBuy.typeface = selectedFont
        binding.inapp1Text.setTextColor(fontColor)
        binding.inapp2Text.setTextColor(fontColor)
        binding.inapp3Text.setTextColor(fontColor)

        binding.inapp1Text.typeface = selectedFont
        binding.inapp2Text.typeface = selectedFont
        binding.inapp3Text.typeface = selectedFont

        binding.inapp1Get.typeface = selectedFont
        binding.inapp2Get.typeface = selectedFont
        binding.inapp3Get.typeface = selectedFont

        // All three get buttons share this one localized label.
        val getText = AppUtils.getLocalizedString(context, R.string.shop_get_text)
        binding.inapp1Get.text = getText
        binding.inapp2Get.text = getText
        binding.inapp3Get.text = getText
    }

    /**
     * Show product
     */
    fun showProduct(rank: Int) {
        // Order matters: show() triggers onCreate on first display, which assigns binding, so
        // bindItem and applyTheme must come after it.
        show()
        bindItem(rank)
        applyTheme()
    }

    /**
     * Bind product details as per rank
     */
    fun bindItem(rank: Int) {
        // The rank picks the featured product: 0 intruder selfie, 1 PDF export, 2 remove ads, 3
        // finger draw. The other three fill rows 1 to 3 in that same order, so rank 2 puts
        // intruder in row 1, PDF export in row 2 and finger draw in row 3. Any other rank changes
        // nothing and leaves the previous contents.
        if (rank == 0) {
            binding.inappTitle.text =
                AppUtils.getLocalizedString(context, R.string.shop_title_intruder)
            binding.inappDescription.text =
                AppUtils.getLocalizedString(context, R.string.shop_description_intruder)

            // The string returned for the SKU is shown as the button text without any formatting.
            val price =
                BillingManager.getSkuPrice(context.getString(R.string.inapp_intruder_selfie))
            binding.btnBuy.text = price
            // The listener is replaced on every bind, so the button always buys the product
            // featured at tap time.
            binding.btnBuy.setOnClickListener {
                purchaseListener.onSkuSelected(context.getString(R.string.inapp_intruder_selfie))
            }

            // Row views are reused across binds, so each setup must set every view state and must
            // not rely on earlier values.
            setupExportPdfRow(binding.inapp1Text, binding.inapp1Get, binding.inapp1Done)
            setupRemoveAdsRow(binding.inapp2Text, binding.inapp2Get, binding.inapp2Done)
            setupFingerDrawRow(binding.inapp3Text, binding.inapp3Get, binding.inapp3Done)
        } else if (rank == 1) {
            binding.inappTitle.text =
                AppUtils.getLocalizedString(context, R.string.shop_title_export_pdf)
            binding.inappDescription.text =
                AppUtils.getLocalizedString(context, R.string.shop_description_export_pdf)

            val price =
                BillingManager.getSkuPrice(context.getString(R.string.inapp_pdf_export))
            binding.btnBuy.text = price
            binding.btnBuy.setOnClickListener {
                purchaseListener.onSkuSelected(context.getString(R.string.inapp_pdf_export))
            }

            setupIntruderRow(binding.inapp1Text, binding.inapp1Get, binding.inapp1Done)
            setupRemoveAdsRow(binding.inapp2Text, binding.inapp2Get, binding.inapp2Done)
            setupFingerDrawRow(binding.inapp3Text, binding.inapp3Get, binding.inapp3Done)
        } else if (rank == 2) {
            binding.inappTitle.text =
                AppUtils.getLocalizedString(context, R.string.shop_title_remove_ads)
            binding.inappDescription.text =
                AppUtils.getLocalizedString(context, R.string.shop_description_remove_ads)

            val price =
                BillingManager.getSkuPrice(context.getString(R.string.inapp_remove_ads))
            binding.btnBuy.text = price
            binding.btnBuy.setOnClickListener {
                purchaseListener.onSkuSelected(context.getString(R.string.inapp_remove_ads))
            }

            setupIntruderRow(binding.inapp1Text, binding.inapp1Get, binding.inapp1Done)
            setupExportPdfRow(binding.inapp2Text, binding.inapp2Get, binding.inapp2Done)
            setupFingerDrawRow(binding.inapp3Text, binding.inapp3Get, binding.inapp3Done)
        } else if (rank == 3) {
            binding.inappTitle.text =
                AppUtils.getLocalizedString(context, R.string.shop_title_finger_draw)
            binding.inappDescription.text =
                AppUtils.getLocalizedString(context, R.string.shop_description_finger_draw)

            val price =
                BillingManager.getSkuPrice(context.getString(R.string.inapp_finger_draw))
            binding.btnBuy.text = price
            binding.btnBuy.setOnClickListener {
                purchaseListener.onSkuSelected(context.getString(R.string.inapp_finger_draw))
            }

            setupIntruderRow(binding.inapp1Text, binding.inapp1Get, binding.inapp1Done)
            setupExportPdfRow(binding.inapp2Text, binding.inapp2Get, binding.inapp2Done)
            setupRemoveAdsRow(binding.inapp3Text, binding.inapp3Get, binding.inapp3Done)
        }
    }

    /**
     * Setup finger draw row
     */
    fun setupFingerDrawRow(title: TextView, getBtn: TextView, doneImg: ImageView) {
        title.text =
            AppUtils.getLocalizedString(context, R.string.shop_title_finger_draw)

        // Matches the purchase's sku against the resource string; if several purchases match, the
        // first one found is used.
        val purchase = BillingManager.purchases.find {
            it.sku == context.getString(R.string.inapp_finger_draw)
        }

        // Only the PURCHASED state counts, so a purchase in any other state still shows the get
        // button.
        if (purchase != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // INVISIBLE keeps the button's space, so the row keeps its layout. The done image in
            // the other branch uses GONE and takes no space.
            getBtn.visibility = View.INVISIBLE

            // Removes the rebind listener this same view may have been given in an earlier bind
            // for another product.
            getBtn.setOnClickListener(null)
            doneImg.visibility = View.VISIBLE
        } else {
            getBtn.visibility = View.VISIBLE
            // Tapping rebinds the whole dialog to rank 3, so this row view then shows a different
            // product.
            getBtn.setOnClickListener { bindItem(3) }
            doneImg.visibility = View.GONE
        }
    }

    /**
     * Setup intruder row
     */
    fun setupIntruderRow(title: TextView, getBtn: TextView, doneImg: ImageView) {
        title.text =
            AppUtils.getLocalizedString(context, R.string.shop_title_intruder)

        // Same check as the finger draw row, against the intruder selfie SKU; get rebinds to rank
        // 0.
        val purchase = BillingManager.purchases.find {
            it.sku == context.getString(R.string.inapp_intruder_selfie)
        }

        if (purchase != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            getBtn.visibility = View.INVISIBLE

            getBtn.setOnClickListener(null)
            doneImg.visibility = View.VISIBLE
        } else {
            getBtn.visibility = View.VISIBLE
            getBtn.setOnClickListener { bindItem(0) }
            doneImg.visibility = View.GONE
        }
    }

    /**
     * Setup export pdf row
     */
    fun setupExportPdfRow(title: TextView, getBtn: TextView, doneImg: ImageView) {
        title.text =
            AppUtils.getLocalizedString(context, R.string.shop_title_export_pdf)

        // Same check against the PDF export SKU; get rebinds to rank 1.
        val purchase = BillingManager.purchases.find {
            it.sku == context.getString(R.string.inapp_pdf_export)
        }

        if (purchase != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            getBtn.visibility = View.INVISIBLE

            getBtn.setOnClickListener(null)
            doneImg.visibility = View.VISIBLE
        } else {
            getBtn.visibility = View.VISIBLE
            getBtn.setOnClickListener { bindItem(1) }
            doneImg.visibility = View.GONE
        }
    }

    /**
     * Setup remove ads row
     */
    fun setupRemoveAdsRow(title: TextView, getBtn: TextView, doneImg: ImageView) {
        title.text =
            AppUtils.getLocalizedString(context, R.string.shop_title_remove_ads)

        // Same check against the remove ads SKU; get rebinds to rank 2.
        val purchase = BillingManager.purchases.find {
            it.sku == context.getString(R.string.inapp_remove_ads)
        }

        if (purchase != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            getBtn.visibility = View.INVISIBLE

            getBtn.setOnClickListener(null)
            doneImg.visibility = View.VISIBLE
        } else {
            getBtn.visibility = View.VISIBLE
            getBtn.setOnClickListener { bindItem(2) }
            doneImg.visibility = View.GONE
        }
    }

    /**
     * onCreate registers only the close icon with this listener; every other button uses its own
     * lambda.
     */
    override fun onClick(view: View?) {
        if (view == binding.shopClose) dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        binding = ShopDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        try {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        // Back presses and outside taps do not dismiss the dialog; within this class, the close
        // icon is the only path to dismiss().
        setCancelable(false)
        // Called after setContentView so the window fills the screen in both directions.
        window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        binding.shopClose.setOnClickListener(this)
    }
}
