package com.telnodor.Vacuum.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.telnodor.Vacuum.R;
import com.telnodor.Vacuum.service.DiscoveryRegistry;
import com.telnodor.Vacuum.service.VacuumService;
import com.telnodor.Vacuum.service.events.DiscoveryEvent;
import com.telnodor.Vacuum.service.events.DiscoveryRefreshRequest;

import javax.jmdns.ServiceInfo;

import de.greenrobot.event.EventBus;

/**
 * Share target: lists the discovered peers and sends the shared files or text to the one tapped.
 */
public class SendActivity extends SherlockFragmentActivity implements DeviceSelectionListener {
    DeviceListAdapter adapter;
    /**
     * The running send, if any.
     */
    FileSendTask sendTask;

    private final SendServiceConnection serviceConnection = new SendServiceConnection(this);
    private ListView listView;
    private View radar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        listView = (ListView) findViewById(android.R.id.list);
        radar = findViewById(R.id.radar);
        adapter = new DeviceListAdapter(this, listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SendItemClickListener(this));
        findViewById(R.id.cancel_button).setOnClickListener(new CancelClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        VacuumService.ensureServiceStarted(this);
        bindService(VacuumService.createIntent(this), serviceConnection, Context.BIND_AUTO_CREATE);
        showDevices();
        EventBus.getDefault().post(new DiscoveryRefreshRequest());
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        unbindService(serviceConnection);
        super.onPause();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DiscoveryEvent event) {
        showDevices();
    }

    /**
     * The radar shows while no peer is listed.
     */
    private void showDevices() {
        ServiceInfo[] services = DiscoveryRegistry.getInstance().getServices();
        adapter.setDevices(services);
        radar.setVisibility(services == null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTransferSelected(ServiceInfo transferClient, TransferStatus transfer) {
        adapter.selectedDevice = transferClient;
        adapter.transfer = transfer;
        adapter.notifyDataSetChanged();
        if (transfer.state == TransferState.COMPLETED) {
            listView.postDelayed(new FinishRunnable(this), 1000);
        }
    }
}
