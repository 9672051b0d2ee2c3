/*
 * Receives the api.php reply for Home2Fragment. A successful reply copies its submit and
 * denied-mode values into AppState, an error closes the loading view and shows the error message,
 * and completion asks the fragment to check status.
 */
package app.ui.form;

import com.dalvorix.phil.heart.app.mobile.fragments.Home2Fragment;

import app.model.ApiResponse;
import app.model.AppState;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class Home2Observer implements Observer<ApiResponse> {

    public final Home2Fragment fragment;

    public Home2Observer(Home2Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
        // onComplete only triggers the fragment's status check.
        Home2Fragment.postStatusCheck(fragment);
    }

    @Override
    public void onError(Throwable th) {
        Home2Fragment.dismissLoadingFor(this.fragment);
        this.fragment.showResponseDialog(th.getMessage());
        if (!AppState.errorShown) {
            AppState.errorShown = true;
        }
    }

    @Override
    public void onNext(ApiResponse response) {
        // Only a non-null reply with code 1 updates AppState; a submit_response below zero leaves
        // both submitResponse and deniedMode unchanged.
        if (response != null && response.code == 1) {
            if (response.submitResponse > -1) {
                AppState.submitResponse = response.submitResponse;
                try {
                    AppState.deniedMode = response.deniedMode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

}
