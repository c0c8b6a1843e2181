/*
 * Runnable that asks the activity held by its target to refresh its coupons.
 */
package br.com.ralratro.mobitsplaza;

public final class ListarCuponsRunnable implements Runnable {

    public final ListarCuponsActivity.ListarCuponsTarget target;

    public ListarCuponsRunnable(ListarCuponsActivity.ListarCuponsTarget target) {
        this.target = target;
    }

    @Override
    public final void run() {
        this.target.activity.atualizarCupons();
    }
}
