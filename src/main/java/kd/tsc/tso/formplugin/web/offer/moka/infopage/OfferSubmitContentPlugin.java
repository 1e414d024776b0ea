/*
 * Backs a dialog where the user picks which parts of an offer application to include. Before an
 * operation runs, an optional second validator named by the secondValidatorClass custom param can
 * act on it. Afterwards, the six checkbox values are turned into a JSON object of 0/1 flags, which
 * is returned to the parent before the dialog closes. These keys are the ones OfferBillInfoEdit
 * reads from applycontent.
 */
package kd.tsc.tso.formplugin.web.offer.moka.infopage;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferSecondValidatorFactory;
import kd.tsc.tso.business.domain.moka.offer.validator.SecondValidatorInterface;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;

public class OfferSubmitContentPlugin extends AbstractOfferDynamicFramePlugin {

  private static final String BTN_OK = "ok";
  /**
   * Each entry is both a boolean field key on this form and a key in the returned JSON.
   */
  private static final String[] CONTENT =
      new String[] { "offer", "resume", "original_resume", "appraise", "offer_letter","arf"};

  @Override
  public void registerListener(EventObject eventObject) {
    super.registerListener(eventObject);
    this.addClickListeners(BTN_OK);
  }

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);

    FormShowParameter formShowParameter = this.getView().getFormShowParameter();
    Object secondValidatorClass = formShowParameter.getCustomParam("secondValidatorClass");
    // The param is made a string by concatenation, so a missing param is looked up as "null"; when
    // the factory returns null, validation is skipped.
    SecondValidatorInterface secondValidatorInterface = OfferSecondValidatorFactory.getSecondValidatorInterface(secondValidatorClass + "");
    if(secondValidatorInterface != null){
      secondValidatorInterface.doValidator(this.getView(), args, BTN_OK);
    }
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
    super.afterDoOperation(afterDoOperationEventArgs);
    JSONObject jsonObject = new JSONObject();
    // Runs after any operation, not only the ok button. Example: with only offer and resume
    // checked, the result is
    // {"offer":1,"resume":1,"original_resume":0,"appraise":0,"offer_letter":0,"arf":0}.
    Arrays.stream(CONTENT).forEach(content -> {
      int flag = (boolean) this.getModel().getValue(content) ? 1 : 0;
      jsonObject.put(content, flag);
    });
    this.getView().returnDataToParent(jsonObject.toJSONString());
    this.getView().close();
  }
}
