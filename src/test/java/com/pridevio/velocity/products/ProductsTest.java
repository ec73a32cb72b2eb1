package com.pridevio.velocity.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.atom.mobilepaymentsdk.PayActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.google.gson.JsonObject;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;
import com.pridevio.velocity.Products.CartActivity;
import com.pridevio.velocity.Products.CategoriesPage;
import com.pridevio.velocity.Products.OrderManagement_Act;
import com.pridevio.velocity.Products.SingleProductAct;
import com.pridevio.velocity.server.SchoolServer;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Products tile, a category's products, the cart and paying for it, against the stand-in. */
public class ProductsTest extends ServerTest {

    /**
     * Glide stays off the network: CategoriesPage puts its images on a host named in the code, which
     * no test may call (the tiles' images stay the placeholder).
     */
    @Before
    public void keepGlideOffTheNetwork() {
        // The replacement loader's handles() returns false for every URL, so Glide has no loader
        // that can fetch a GlideUrl, buildLoadData is never reached, and the tiles keep their
        // placeholder.
        Glide.get(app).getRegistry().replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
                        return null;
                    }

                    @Override
                    public boolean handles(GlideUrl url) {
                        return false;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }

    @After
    public void dropGlide() {
        // Resets Glide's singleton, so the replaced registry does not carry over into the next
        // test.
        Glide.tearDown();
    }

    /** The texts of a view and its children, joined by "|". */
    static String texts(View view) {
        // Unlike Screens.texts, hidden views count as well and every text ends with "|", so
        // "Uniforms|View|" is a title followed by a button label.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** Lays a RecyclerView out and returns its row for the position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // findViewHolderForAdapterPosition gives null for a row that has not been laid out, so the
        // list is measured and laid out at 480 by 4000 first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View tile(Activity activity, int gridId, int position) throws Exception {
        GridView grid = activity.findViewById(gridId);
        assertTrue(idleUntil(() -> grid.getAdapter() != null));
        // With a null convertView the adapter builds a fresh tile for the position, one that is
        // not attached to the grid.
        return grid.getAdapter().getView(position, null, grid);
    }

    private String cartOf(String studentId) {
        StringBuilder rows = new StringBuilder();
        // Each cart row becomes attribute id, "x", quantity, e.g. "112x1", joined by spaces; a
        // student with no rows gives "".
        for (JsonObject row : server.where("cart", "student_id", studentId)) {
            rows.append(SchoolServer.text(row, "product_attribute_id")).append("x").append(SchoolServer.text(row, "quantity")).append(" ");
        }
        return rows.toString().trim();
    }

    /**
     * Same as Screens.next, repeated here because this class extends ServerTest directly.
     */
    private Intent next(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(idleUntil(() -> shadow.peekNextStartedActivity() != null));
        return shadow.getNextStartedActivity();
    }

    @Test
    public void categoriesGridOpensACategoryAndTheCart() throws Exception {
        signIn("ST101");
        CategoriesPage page = Robolectric.buildActivity(CategoriesPage.class).setup().get();
        View uniforms = tile(page, R.id.fees_list, 0);
        assertEquals(2, ((GridView) page.findViewById(R.id.fees_list)).getAdapter().getCount());
        assertEquals("Uniforms|View|", texts(uniforms));
        assertEquals("getproductcategories.php {\"school_id\":\"SC1634\"}", server.requests.get(0));

        View open = uniforms.findViewById(R.id.paynow);
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        Intent category = next(page);
        assertEquals(OrderManagement_Act.class.getName(), category.getComponent().getClassName());
        // The first tile's open button passes category id "1", and the badge menu item opens the
        // cart.
        assertEquals("1", category.getStringExtra("Cat_id"));

        shadowOf(page).clickMenuItem(R.id.badge);
        assertEquals(CartActivity.class.getName(), next(page).getComponent().getClassName());
    }

    @Test
    public void schoolWithoutCategoriesSaysProductsNotAvailable() throws Exception {
        signIn("ST101");
        // The second remove is also at index 0 because the list shifts after the first; this
        // empties the two seeded categories.
        server.table("product_categories").remove(0);
        server.table("product_categories").remove(0);
        CategoriesPage page = Robolectric.buildActivity(CategoriesPage.class).setup().get();
        // A progress dialog is itself an AlertDialog, so it is skipped to reach the message
        // dialog; its positive button finishes the page.
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        assertEquals("Products Not Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(page::isFinishing));
    }

    @Test
    public void categoryProductsThenOneSizeIntoTheCart() throws Exception {
        signIn("ST101");
        Intent start = new Intent(app, OrderManagement_Act.class).putExtra("Cat_id", "1");
        OrderManagement_Act products = Robolectric.buildActivity(OrderManagement_Act.class, start).setup().get();
        View shirt = tile(products, R.id.product_grid, 0);
        assertEquals("School Shirt|view|", texts(shirt));
        assertEquals("School Trousers|view|", texts(tile(products, R.id.product_grid, 1)));
        // Loading a category stores the payment gateway's details as JSON in the gateway_details
        // preferences.
        JSONObject gateway = new JSONObject(app.getSharedPreferences("gateway_details", Context.MODE_PRIVATE)
                .getString("gateway_details", ""));
        assertEquals("VPS001", gateway.getString("client_code"));

        shirt.findViewById(R.id.paynow).performClick();
        Intent one = next(products);
        assertEquals(SingleProductAct.class.getName(), one.getComponent().getClassName());
        assertEquals("11", one.getStringExtra("product_id"));
        assertEquals("SC1634", one.getStringExtra("school_id"));

        SingleProductAct product = Robolectric.buildActivity(SingleProductAct.class, one).setup().get();
        Spinner sizes = product.findViewById(R.id.product_sizes);
        assertTrue(idleUntil(() -> sizes.getAdapter() != null));
        assertEquals("School Shirt", ((TextView) product.findViewById(R.id.product_name)).getText().toString());
        assertEquals(2, sizes.getAdapter().getCount());
        // The size at index 1 reads "Size : M  Price: 450"; adding it puts attribute 112 with
        // quantity 1 into ST101's cart.
        assertEquals("Size : M  Price: 450", sizes.getAdapter().getItem(1));
        select(sizes, 1);
        product.findViewById(R.id.add_to_cart).performClick();
        assertTrue(idleUntil(() -> "Added to Cart".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("112x1", cartOf("ST101"));
    }

    @Test
    public void cartRowsTotalRemoveOneAndClearAll() throws Exception {
        signIn("ST102");
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        TextView total = cart.findViewById(R.id.total_amount_tv);
        assertTrue(idleUntil(() -> total.getText().length() > 0));
        // ST102's seeded cart totals 1150: the shirt row shows 900 for quantity 2 and the workbook
        // 250 for quantity 1, and 900 + 250 = 1150.
        assertEquals("1150", total.getText().toString());
        RecyclerView rows = cart.findViewById(R.id.cart_recycle);
        assertEquals("School Shirt|Size : M|Price: 900|2|", texts(row(rows, 0)));
        assertEquals("Maths Workbook|Size : Standard|Price: 250|1|", texts(row(rows, 1)));

        // Cancelling the first row restarts the cart screen and leaves only 211x1.
        row(rows, 0).findViewById(R.id.cart_cancel).performClick();
        assertEquals(CartActivity.class.getName(), next(cart).getComponent().getClassName());
        assertEquals("211x1", cartOf("ST102"));

        shadowOf(cart).clickMenuItem(R.id.clear_cart);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Clear The Cart ??", shadowOf(confirm).getMessage().toString());
        // Confirming the clear goes to the categories and leaves no cart rows for ST102.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(CategoriesPage.class.getName(), next(cart).getComponent().getClassName());
        assertEquals("", cartOf("ST102"));
    }

    @Test
    public void emptyCartSaysSo() throws Exception {
        signIn("ST101");
        // ST101 has no cart rows in this test, so the cart shows the empty message instead of
        // rows.
        Robolectric.buildActivity(CartActivity.class).setup();
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        assertEquals("Your Cart is Empty", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Opens a category (it keeps the gateway), then the cart, pays and hands the gateway's answer back
     * (to a cart screen made anew from the saved state when its process ended meanwhile).
     */
    private CartActivity payForTheCart(boolean processEnded) throws Exception {
        // Category 2 is opened first only so that the gateway details the cart pays with are
        // saved; the wait makes sure they are stored before the cart starts.
        signIn("ST102");
        Robolectric.buildActivity(OrderManagement_Act.class, new Intent(app, OrderManagement_Act.class).putExtra("Cat_id", "2")).setup();
        assertTrue(idleUntil(() -> app.getSharedPreferences("gateway_details", Context.MODE_PRIVATE).contains("gateway_details")));
        ActivityController<CartActivity> controller = Robolectric.buildActivity(CartActivity.class).setup();
        CartActivity cart = controller.get();
        TextView total = cart.findViewById(R.id.total_amount_tv);
        assertTrue(idleUntil(() -> total.getText().length() > 0));
        cart.findViewById(R.id.pay_now).performClick();
        ShadowActivity shadow = shadowOf(cart);
        // Pay now starts the gateway for a result; the queue is cleared so that next() later sees
        // only what the cart starts after the answer.
        assertTrue(idleUntil(() -> shadow.peekNextStartedActivityForResult() != null));
        Intent payment = shadow.getNextStartedActivityForResult().intent;
        shadow.clearNextStartedActivities();
        // The gateway gets the cart total, 1150, as "amt", and the merchant id from the stored
        // gateway details.
        assertEquals("1150", payment.getStringExtra("amt"));
        assertEquals("197", payment.getStringExtra("merchantId"));
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payment).setup().get();
        if (processEnded) {
            Bundle state = new Bundle();
            // Pausing, saving and stopping the first screen, then building a new CartActivity from
            // that bundle, stands for a screen recreated after its process ended; the answer then
            // goes to the new screen.
            controller.pause().saveInstanceState(state).stop();
            cart = Robolectric.buildActivity(CartActivity.class).setup(state).get();
        }
        // The result goes back with the same intent that started the gateway, and with the code
        // and data the gateway screen set.
        shadowOf(cart).receiveResult(payment, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        return cart;
    }

    @Test
    public void unpaidCartSaysPaymentFailedAndKeepsTheCart() throws Exception {
        // Without answerPaidForTest(true) the gateway answers unpaid: the order is stored as
        // failed, no payment row is written and both cart rows stay.
        CartActivity cart = payForTheCart(false);
        assertTrue(idleUntil(() -> "Payment Failed".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(CartActivity.class.getName(), next(cart).getComponent().getClassName());
        List<JsonObject> orders = server.where("orders", "student_id", "ST102");
        assertEquals("failed", SchoolServer.text(orders.get(0), "status"));
        assertEquals(0, server.table("order_payments").size());
        assertEquals("112x2 211x1", cartOf("ST102"));
    }

    @Test
    public void paidCartIsClearedAndBackToTheCategories() throws Exception {
        // The flag is static, so the finally block resets it for the tests that expect an unpaid
        // answer.
        PayActivity.answerPaidForTest(true);
        try {
            CartActivity cart = payForTheCart(false);
            assertTrue(idleUntil(() -> "Payment made successfully".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(CategoriesPage.class.getName(), next(cart).getComponent().getClassName());
        } finally {
            PayActivity.answerPaidForTest(false);
        }
        // A paid answer marks the order paid, records a payment of 1150, empties the cart and
        // posts to clearCartProducts.php.
        JsonObject order = server.where("orders", "student_id", "ST102").get(0);
        assertEquals("paid", SchoolServer.text(order, "status"));
        assertEquals("1150", SchoolServer.text(server.table("order_payments").get(0).getAsJsonObject(), "amount"));
        assertEquals("", cartOf("ST102"));
        assertTrue(server.requests.toString().contains("clearCartProducts.php"));
    }

    @Test
    public void paidAnswerToACartScreenMadeAnewAfterItsProcessEndedPaysTheOrder() throws Exception {
        // Same paid path as above, but the answer reaches the cart screen rebuilt from saved
        // state, which must still pay the order.
        PayActivity.answerPaidForTest(true);
        try {
            CartActivity cart = payForTheCart(true);
            assertTrue(idleUntil(() -> "Payment made successfully".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(CategoriesPage.class.getName(), next(cart).getComponent().getClassName());
        } finally {
            PayActivity.answerPaidForTest(false);
        }
        assertEquals("paid", SchoolServer.text(server.where("orders", "student_id", "ST102").get(0), "status"));
    }
}
