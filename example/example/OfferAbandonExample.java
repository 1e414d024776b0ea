package example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;

/**
 * The start: a user abandons offers from the offer list, through the host stand-in.
 * Three offers are stored, two waiting for application and one already abandoned; the user selects all three,
 * runs "abandon", picks a reason in the dialog, clicks OK and answers Yes.
 */
public final class OfferAbandonExample {

    private OfferAbandonExample() {
    }

    public static void main(String[] args) {
        Host.start();
        long[] ids = {storeOffer("OF-001", 1010010L), storeOffer("OF-002", 1010010L), storeOffer("OF-003", 1010040L)};

        ListView list = Host.openList("tso_offerlist");
        list.select(ids);
        list.invokeOperation("abandon");
        FormView dialog = list.child("tso_offerabandon");
        dialog.getModel().setValue("abandonreason", 1030020L);
        dialog.click("btn_ok");
        dialog.answer(MessageBoxResult.Yes);

        System.out.println("The user saw:");
        dialog.getMessages().forEach(message -> System.out.println("  dialog " + message));
        list.getMessages().forEach(message -> System.out.println("  list " + message));
        FormView result = list.child("bos_operationresult");
        if (result != null) {
            System.out.println("  result form: " + result.getFormShowParameter().getCustomParam("title") + " "
                + result.getFormShowParameter().getCustomParam("lines"));
        }
        System.out.println("Stored offers:");
        for (long id : ids) {
            DynamicObject offer = DataStore.get().load("tso_somk_offerbase", id);
            System.out.println("  " + offer.getString("number") + ": " + offer.getString("status.name")
                + (offer.getDynamicObject("abandonreason") == null ? "" : ", reason " + offer.getString("abandondesc")));
        }
    }

    private static long storeOffer(String number, long statusId) {
        DynamicObject offer = DataStore.get().newObject("tso_somk_offerbase");
        offer.set("number", number);
        offer.set("status", DataStore.get().load("tso_offerstatus", statusId));
        DataStore.get().save(offer);
        return offer.getLong("id");
    }
}
