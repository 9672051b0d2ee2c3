/*
 * Holds every answer view of the survey form and, on click, passes them all together with the
 * clicked view to SurveyFragment.saveAnswers, which reads and stores the answers. The listener
 * reads nothing itself. It keeps the view objects captured at construction, so saveAnswers sees
 * whatever those same objects hold at click time.
 */
package app.ui.form;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.cynera.dateedittext.DateEditText;
import com.dalvorix.phil.heart.app.mobile.fragments.SurveyFragment;

/**
 * Submit: saves the survey's answers from its views, which then opens the first step.
 */
public class SubmitClickListener implements View.OnClickListener {
    /**
     * The fragment whose saveAnswers does the reading and saving.
     */
    public final SurveyFragment fragment;
    /**
     * Single-choice groups. saveAnswers takes its arguments by position, so swapping two groups of
     * the same type would still compile but would store answers under the wrong question.
     */
    public final RadioGroup q1Group, q2Group, q3Group, q2DGroup, q2EGroup, q5Group, q7Group, q8Group, q9Group;
    /**
     * Multi-choice answers, held as plain layouts rather than groups.
     */
    public final LinearLayout q2FCheckGroup, q4ACheckGroup, q6ACheckGroup;
    public final DateEditText q4BEditText, q4CEditText;
    public final EditText streetEditText, q3EditText, otherSymptomsEditText;

    /**
     * The parameters come in the same order as the fields and as the arguments of saveAnswers.
     * Keeping all three in step is what maps each view to its question.
     */
    public SubmitClickListener(SurveyFragment fragment,
                               RadioGroup q1Group,
                               RadioGroup q2Group,
                               RadioGroup q3Group,
                               RadioGroup q2DGroup,
                               RadioGroup q2EGroup,
                               RadioGroup q5Group,
                               RadioGroup q7Group,
                               RadioGroup q8Group,
                               RadioGroup q9Group,
                               LinearLayout q2FCheckGroup,
                               LinearLayout q4ACheckGroup,
                               LinearLayout q6ACheckGroup,
                               DateEditText q4BEditText,
                               DateEditText q4CEditText,
                               EditText streetEditText,
                               EditText q3EditText,
                               EditText otherSymptomsEditText) {
        this.fragment = fragment;
        this.q1Group = q1Group;
        this.q2Group = q2Group;
        this.q3Group = q3Group;
        this.q2DGroup = q2DGroup;
        this.q2EGroup = q2EGroup;
        this.q5Group = q5Group;
        this.q7Group = q7Group;
        this.q8Group = q8Group;
        this.q9Group = q9Group;
        this.q2FCheckGroup = q2FCheckGroup;
        this.q4ACheckGroup = q4ACheckGroup;
        this.q6ACheckGroup = q6ACheckGroup;
        this.q4BEditText = q4BEditText;
        this.q4CEditText = q4CEditText;
        this.streetEditText = streetEditText;
        this.q3EditText = q3EditText;
        this.otherSymptomsEditText = otherSymptomsEditText;
    }

    /**
     * The clicked view goes last, so saveAnswers has the tapped button as well as the answers.
     */
    @Override
    public void onClick(View view) {
        fragment.saveAnswers(q1Group, q2Group, q3Group, q2DGroup, q2EGroup, q5Group, q7Group, q8Group,
                q9Group, q2FCheckGroup, q4ACheckGroup, q6ACheckGroup, q4BEditText, q4CEditText,
                streetEditText, q3EditText, otherSymptomsEditText, view);
    }
}
