/*
 * Lists modules as expandable groups whose children are each module's parts, and opens Topic for a
 * tapped part. onCreate unpacks a serialized list of Modules from a Bundle stored under the "list"
 * extra. It keeps module names in order in listHeader and maps each name to its parts in map, and
 * both go to the adapter. onChildClick finds the part through the same name-to-parts lookup and
 * passes it to Topic, again wrapped in a Bundle under "list".
 */
package com.jalnenor.dnote.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.adapter.ModuleExpandableAdapter;
import com.jalnenor.dnote.model.Modules;
import com.jalnenor.dnote.model.Part;
import com.jalnenor.dnote.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class Module extends AppCompatActivity implements ExpandableListView.OnChildClickListener {

    ExpandableListView expandableListView;
    List<Modules> modulesList = new ArrayList<>();
    List<String>  listHeader = new ArrayList<>();
    List<String> listChild = new ArrayList<>();
    List<Part> partList = new ArrayList<>();
    HashMap<String, List<Part>> map = new LinkedHashMap<String, List<Part>>();
    private int lastExpandedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_module);
        // Needs the starting Intent to carry a Bundle extra named "list" that holds a serialized
        // List of Modules; if that Bundle is absent this line throws.
        modulesList = (List<Modules>) getIntent().getExtras().getBundle("list").getSerializable("list");

        for (int i=0; i<modulesList.size(); i++){

            Modules modules = modulesList.get(i);
            listHeader.add(modules.getModuleName());
            partList = modules.getPartList();
            // LinkedHashMap keeps insertion order to match listHeader; two modules with the same
            // name share one entry, which holds the later part list.
            map.put(modules.getModuleName(), partList);
        }

        expandableListView = findViewById(R.id.expandable);
        ModuleExpandableAdapter moduleExpandableAdapter = new ModuleExpandableAdapter(listHeader, map, Module.this);
        expandableListView.setAdapter(moduleExpandableAdapter);
        expandableListView.setOnChildClickListener(this);

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(Module.this, Topic.class);
        Bundle bundle = new Bundle();
        // Stores a 1-based label in shared state for later screens: group 0 becomes "Module 1".
        Constants.setModuleName("Module "+(groupPosition+1));
        bundle.putSerializable("list", map.get(listHeader.get(groupPosition)).get(childPosition));
        intent.putExtra("list", bundle);
        intent.putExtra("moduleName", listHeader.get(groupPosition));
        intent.putExtra("chapterName", map.get(listHeader.get(groupPosition)).get(childPosition).getPartName());
        // Chapter numbers are also 1-based: the third child, childPosition 2, is sent as 3.
        intent.putExtra("chapterNumber", childPosition + 1);
        startActivity(intent);
        // Returning false tells the list view the click was not consumed.
        return false;
    }
}
