/*
 * Maps the app's data-binding layouts to their binding classes and back. getDataBinder turns a
 * platform layout id into a small local id through INTERNAL_LAYOUT_ID_LOOKUP, checks the root
 * view's tag against the expected "layout/<name>_0" string and builds the matching binding.
 * getLayoutId goes the other way, from tag to layout id, through InnerLayoutIdLookup.
 * convertBrIdToString names binding variable ids through InnerBrLookup, and collectDependencies
 * returns the base adapters mapper so that layouts not listed here can be found there. Every table
 * is static and filled once, when its class is first used.
 */
package br.com.evtetix.passenger.drivermachine;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import br.com.evtetix.passenger.drivermachine.databinding.ActivityDeletarContaBindingImpl;
import br.com.evtetix.passenger.drivermachine.databinding.ActivityDeletarContaRespostaBindingImpl;
import br.com.evtetix.passenger.drivermachine.databinding.AlterarPercursoActivityBindingImpl;
import br.com.evtetix.passenger.drivermachine.databinding.AlterarPercursoEnderecoRowBindingImpl;
import br.com.evtetix.passenger.drivermachine.databinding.DetalhesCorridaEnderecoRowBindingImpl;
import br.com.evtetix.passenger.drivermachine.databinding.DetalhesCorridaFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for an unknown key, and
   * getDataBinder reads 0 as "not one of these layouts".
   */
  private static final int LAYOUT_ACTIVITYDELETARCONTA = 1;
  private static final int LAYOUT_ACTIVITYDELETARCONTARESPOSTA = 2;
  private static final int LAYOUT_ALTERARPERCURSOACTIVITY = 3;
  private static final int LAYOUT_ALTERARPERCURSOENDERECOROW = 4;
  private static final int LAYOUT_DETALHESCORRIDAENDERECOROW = 5;
  private static final int LAYOUT_DETALHESCORRIDAFRAGMENT = 6;
  /**
   * Keyed by R.layout id and holds exactly the six layouts below, so any other id yields 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);
  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.evtetix.passenger.drivermachine.R.layout.activity_deletar_conta, LAYOUT_ACTIVITYDELETARCONTA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.evtetix.passenger.drivermachine.R.layout.activity_deletar_conta_resposta, LAYOUT_ACTIVITYDELETARCONTARESPOSTA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.evtetix.passenger.drivermachine.R.layout.alterar_percurso_activity, LAYOUT_ALTERARPERCURSOACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.evtetix.passenger.drivermachine.R.layout.alterar_percurso_endereco_row, LAYOUT_ALTERARPERCURSOENDERECOROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.evtetix.passenger.drivermachine.R.layout.detalhes_corrida_endereco_row, LAYOUT_DETALHESCORRIDAENDERECOROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.evtetix.passenger.drivermachine.R.layout.detalhes_corrida_fragment, LAYOUT_DETALHESCORRIDAFRAGMENT);
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.alterar_percurso_activity yields 3 and selects the
    // AlterarPercursoActivityBindingImpl case. An id from another module yields 0, and the method
    // returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag on the layout's root tells which layout variant the view came from. A view without
      // one can't be matched, so this fails outright instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYDELETARCONTA: {
          // Each case accepts only the single "_0" tag for its layout. A tag naming another layout
          // or variant throws IllegalArgumentException, quoting the tag it received.
          if ("layout/activity_deletar_conta_0".equals(tag)) {
            return new ActivityDeletarContaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_deletar_conta is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDELETARCONTARESPOSTA: {
          if ("layout/activity_deletar_conta_resposta_0".equals(tag)) {
            return new ActivityDeletarContaRespostaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_deletar_conta_resposta is invalid. Received: " + tag);
        }
        case  LAYOUT_ALTERARPERCURSOACTIVITY: {
          if ("layout/alterar_percurso_activity_0".equals(tag)) {
            return new AlterarPercursoActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for alterar_percurso_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_ALTERARPERCURSOENDERECOROW: {
          if ("layout/alterar_percurso_endereco_row_0".equals(tag)) {
            return new AlterarPercursoEnderecoRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for alterar_percurso_endereco_row is invalid. Received: " + tag);
        }
        case  LAYOUT_DETALHESCORRIDAENDERECOROW: {
          if ("layout/detalhes_corrida_endereco_row_0".equals(tag)) {
            return new DetalhesCorridaEnderecoRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for detalhes_corrida_endereco_row is invalid. Received: " + tag);
        }
        case  LAYOUT_DETALHESCORRIDAFRAGMENT: {
          if ("layout/detalhes_corrida_fragment_0".equals(tag)) {
            return new DetalhesCorridaFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for detalhes_corrida_fragment is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before the lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read. A null tag still throws, although no case below builds
      // a binding from several views.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both map to 0, the same "no layout" value that getDataBinder uses.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry, so unknown ids come back as null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A single dependency, whose mapper covers layouts and ids this class doesn't know.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder for the id-to-name table of binding variables. Its static block runs on first access to
   * sKeys, not when the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "model");
      sKeys.put(2, "viewmodel");
    }
  }

  /**
   * Reverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by the same tag strings that getDataBinder
   * compares. A layout added to one table has to be added to the other and to the switch as well.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/activity_deletar_conta_0", br.com.evtetix.passenger.drivermachine.R.layout.activity_deletar_conta);
      sKeys.put("layout/activity_deletar_conta_resposta_0", br.com.evtetix.passenger.drivermachine.R.layout.activity_deletar_conta_resposta);
      sKeys.put("layout/alterar_percurso_activity_0", br.com.evtetix.passenger.drivermachine.R.layout.alterar_percurso_activity);
      sKeys.put("layout/alterar_percurso_endereco_row_0", br.com.evtetix.passenger.drivermachine.R.layout.alterar_percurso_endereco_row);
      sKeys.put("layout/detalhes_corrida_endereco_row_0", br.com.evtetix.passenger.drivermachine.R.layout.detalhes_corrida_endereco_row);
      sKeys.put("layout/detalhes_corrida_fragment_0", br.com.evtetix.passenger.drivermachine.R.layout.detalhes_corrida_fragment);
    }
  }
}
