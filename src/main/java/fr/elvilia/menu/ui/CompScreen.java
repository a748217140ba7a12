/*
 * Draws a custom client-side screen over a server container menu, in one of four layouts chosen by
 * kind: MAIN, PROGRESS, DETAIL and SOURCE. init builds scaled CardButton widgets at positions
 * given in a 430-unit-wide design space, plus an optional sidebar. Each background pass first
 * calls refresh, which re-reads the live menu slots, rebuilds the slot index lists and enables or
 * hides buttons. It then paints the panel, header and kind-specific content under one scale
 * transform, and extractRenderState draws tooltips above the widgets. Clicks are forwarded to
 * server slots through Reflect.clickSlot, so the server drives navigation; scale changes only set
 * pendingRebuild, which the next background pass consumes by clearing widgets and re-running init.
 */
package fr.elvilia.menu.ui;

import fr.elvilia.menu.CompetencesMenuClient;
import fr.elvilia.menu.MenuConfig;
import fr.draronor.unified.ui.Embed;
import fr.draronor.unified.ui.TownySkin;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class CompScreen extends Screen {
    /**
     * Panel sizes in design units before scaling; W excludes the sidebar, and init picks one
     * height per kind, with PROGRESS using PROGRESS_H declared below.
     */
    private static final int W=430, MAIN_H=282, DETAIL_H=332, SOURCE_H=318;
    /**
     * Left edges of the four SOURCE footer buttons; each is 96 wide with a 7-unit gap, e.g.
     * 12+96+7=115.
     */
    private static final int[] SOURCE_BTN_X = {12, 115, 218, 321};
    /**
     * SOURCE entry grid of 3 columns by 8 rows, matching the 24 entry buttons built in init and
     * bounding the tooltip hit test.
     */
    private static final int SRC_COLS = 3, SRC_ROWS = 8;
    private static final int SRC_CARD_W = 132, SRC_CARD_H = 22;

    /**
     * Server slot indices read by the SOURCE layout for previous page, info item and next page,
     * plus the four-tile cap on MAIN.
     */
    private static final int SLOT_PREV=45, SLOT_INFO=47, SLOT_NEXT=53, MAX_TILES=4;
    private static final int PROGRESS_TILES=6, PROGRESS_H=368, SB_W=62;
    private static final int TILE_W=199, TILE_H=80;
    /**
     * MAIN skips SLOT_CLOSE_MAIN while scanning; DETAIL reads its header item from SLOT_HEAD and
     * looks for level items only in slots 19 through 26 inclusive.
     */
    private static final int SLOT_CLOSE_MAIN=22, SLOT_HEAD=4, SLOT_BACK=49, FIRST_LEVEL_SLOT=19, LAST_LEVEL_SLOT=26;
    /**
     * DETAIL's three source buttons click these slots and display their items.
     */
    private static final int[] SOURCE_SLOTS={38,40,42};

    private final MenuConfig.Kind kind;
    private final AbstractContainerMenu menu;
    private final Component jobTitle;
    /**
     * scale maps design units to screen pixels, originX/originY locate the panel's top-left corner
     * on screen, and panelH is the chosen height; all are set in init.
     */
    private float scale=1f; private int originX,originY,panelH;
    private final java.util.List<CardButton> buttons=new java.util.ArrayList<>();
    private final java.util.List<CardButton> tileBtns=new java.util.ArrayList<>();
    /**
     * Menu slot indices backing the tiles in display order; rebuilt on every refresh, as is
     * levelSlots for DETAIL cards.
     */
    private final java.util.List<Integer> jobSlots=new java.util.ArrayList<>();
    private final java.util.List<Integer> levelSlots=new java.util.ArrayList<>();
    private boolean loaded;
    private final java.util.List<CardButton> entryBtns=new java.util.ArrayList<>();
    /**
     * popupSlot -1 means no pinned tooltip; otherwise it is the SOURCE slot whose tooltip stays
     * open at popupX/popupY.
     */
    private int popupSlot=-1, popupX, popupY;
    private int lastMouseX, lastMouseY;
    /**
     * hub is false under the "verre" theme; side adds the sidebar only in hub mode when not
     * embedded; cx shifts all content right by the sidebar width and totalW includes it.
     */
    private boolean hub=true, side; private int cx; private int totalW=W;
    private boolean pendingRebuild;
    /**
     * MAIN diagnostics shown when no job item is found; diagLogged limits the log line to once per
     * screen instance.
     */
    private int diagNonEmpty, diagNamed; private String diagText=""; private boolean diagLogged;
    private final java.util.List<Integer> entrySlots=new java.util.ArrayList<>();
    private CardButton backBtn, prevBtn, nextBtn;
    /**
     * Always three entries, one per SOURCE_SLOTS element.
     */
    private final CardButton[] srcBtns=new CardButton[3];

    public CompScreen(MenuConfig.Kind kind, AbstractContainerMenu menu, Component title){
        // The screen's own title is a fixed literal; the passed title is kept only as header text.
        super(Component.literal("Competences")); this.kind=kind; this.menu=menu; this.jobTitle=title;
    }

    private static net.minecraft.client.gui.Font font(){ return Minecraft.getInstance().font; }
    /**
     * All painting reads items live from the menu through this call, so no item content is cached
     * between frames.
     */
    private ItemStack stk(int slot){ return Stacks.at(menu, slot); }

    /**
     * px applies the sidebar offset cx before scaling, pxs does not and serves the sidebar itself.
     * Example: scale 2, cx 62, originX 10 gives px(12)=10+round(74*2)=158.
     */
    private int px(int x){ return originX+Math.round((cx+x)*scale); }
    private int pxs(int x){ return originX+Math.round(x*scale); }
    private int py(int y){ return originY+Math.round(y*scale); }
    /**
     * Fits the panel with 8 px horizontal and 24 px vertical margin, multiplies by the user scale
     * and clamps to 0.3..6. Example: screen 480x270, panel 492x282: min(472/492≈0.959,
     * 246/282≈0.872)=0.872, so uiScale 1 yields 0.872.
     */
    private static float computeScale(int sw,int sh,int w,int h){
        float s=Math.min((sw-8f)/w,(sh-24f)/h); return Math.max(0.3f,Math.min(6f,s*MenuConfig.uiScale()));
    }
    /**
     * Buttons are both tracked in the list and registered as widgets, so later clears and rebuilds
     * reach them.
     */
    private void add(CardButton b){ buttons.add(b); addRenderableWidget(b); }

    private void text(GuiGraphicsExtractor g,String s,int x,int y,int c,boolean sh){ g.text(font(),s,x,y,c,sh); }
    private void bold(GuiGraphicsExtractor g,String s,int x,int y,int c){
        g.text(font(), Component.literal(s).withStyle(ChatFormatting.BOLD), x, y, c, true);
    }
    private void centered(GuiGraphicsExtractor g,String s,int cxp,int y,int c,boolean sh){
        g.text(font(),s,cxp-font().width(s)/2,y,c,sh);
    }
    /**
     * Draws text at a fractional size by scaling the pose around (x,y); push and pop keep the
     * transform from leaking into later drawing.
     */
    private void small(GuiGraphicsExtractor g,String s,int x,int y,float sc,int c){
        g.pose().pushMatrix(); g.pose().translate(x,y); g.pose().scale(sc,sc);
        g.text(font(),s,0,0,c,false); g.pose().popMatrix();
    }
    private void bar(GuiGraphicsExtractor g,int x,int y,int w,int h,int pct,String txt){
        g.fill(x,y,x+w,y+h, Theme.BAR_BORDER); g.fill(x+1,y+1,x+w-1,y+h-1, Theme.BAR_BG);
        // Inner width is w-2 after the border, scaled by pct clamped to 0..100. Example: w 135,
        // pct 50 gives round(133*0.5)=67.
        int fill=Math.round((w-2)*Math.max(0,Math.min(100,pct))/100f);
        if(fill>0){ g.fill(x+1,y+1,x+1+fill,y+h-1, Theme.BAR_FILL); g.fill(x+1,y+1,x+1+fill,y+2, Theme.BAR_FILL_TOP); }
        // (h-8)/2 vertically centres one 8-unit line of text; null or empty text draws the bar
        // only.
        if(txt!=null&&!txt.isEmpty()) centered(g,txt,x+w/2,y+(h-8)/2, Theme.TEXT,true);
    }
    private static int nameColor(ItemStack st,int fallback){
        TextColor c=st.getHoverName().getStyle().getColor();
        // TextColor carries RGB only, so full alpha is OR-ed in; unstyled names use the fallback.
        return c==null?fallback:(0xFF000000|c.getValue());
    }
    private void drawIcon(GuiGraphicsExtractor g, ItemStack st, int x, int y, float sc){
        g.pose().pushMatrix(); g.pose().translate(x,y); g.pose().scale(sc,sc);
        Reflect.drawItem(g,st,0,0); g.pose().popMatrix();
    }

    @Override protected void init(){
        // Rebuilding starts from empty lists and no pinned popup so no stale buttons or slot
        // references survive a rebuild.
        buttons.clear(); entryBtns.clear(); popupSlot=-1; tileBtns.clear();
        panelH=kind==MenuConfig.Kind.MAIN?MAIN_H:kind==MenuConfig.Kind.PROGRESS?PROGRESS_H:kind==MenuConfig.Kind.DETAIL?DETAIL_H:SOURCE_H;
        backBtn=null; prevBtn=null; nextBtn=null;
        // The theme must be applied before Theme.verre, hub and side are read below.
        Theme.apply(MenuConfig.theme().equals("verre"));
        hub=!Theme.verre;
        side=hub&&!Embed.panel(); cx=side?SB_W:0; totalW=W+cx;
        scale=computeScale(width,height,totalW,panelH);
        // Centres horizontally; vertically it centres but never places the panel closer than 2
        // pixels to the top.
        originX=(width-Math.round(totalW*scale))/2; originY=Math.max(2,(height-Math.round(panelH*scale))/2);
        if(kind==MenuConfig.Kind.MAIN||kind==MenuConfig.Kind.PROGRESS){
            int tiles=kind==MenuConfig.Kind.MAIN?MAX_TILES:PROGRESS_TILES;
            for(int i=0;i<tiles;i++){
                final int idx=i;
                // Tile i sits in column i%2 and row i/2 with steps TILE_W+8=207 across and 86
                // down; e.g. i=3 lands at (219,156).
                CardButton b=new CardButton(px(12+(idx%2)*(TILE_W+8)), py(70+(idx/2)*86), scale, TILE_W, TILE_H,
                        (g,h,f,bw,bh)->paintTile(g,idx,h,f), ()->openJob(idx));
                // Under the "verre" theme the frame is off because paintTile draws its own border.
                b.frame=!Theme.verre; tileBtns.add(b); add(b);
            }
            // Footer is centred: 155+120/2=215, half of W.
            add(footer(155,panelH-36,120,24,"Fermer", Theme.RED,this::onClose));
        } else if(kind==MenuConfig.Kind.DETAIL){
            backBtn=footer(12,296,120,24,"Retour", Theme.BORDER,this::back);
            add(backBtn);
            add(footer(298,296,120,24,"Fermer", Theme.RED,this::onClose));
            // Three 132-wide buttons with 4-unit gaps start at 12, 148 and 284; tooltipAt repeats
            // this layout.
            int srcBtnW=132;
            for(int k=0;k<3;k++){ final int s=SOURCE_SLOTS[k];
                srcBtns[k]=new CardButton(px(12+k*(srcBtnW+4)), py(236), scale, srcBtnW, 52, (g,h,f,bw,bh)->{
                    paintSourceContent(g,s,bw,h);
                }, ()->Reflect.clickSlot(menu,s));
                add(srcBtns[k]);
            }
        } else {
            // 24 entries on a 137 by 25 step, each 132x22, the same SRC_* grid that tooltipAt
            // reads.
            for(int i=0;i<SRC_COLS*SRC_ROWS;i++){
                final int idx=i;
                CardButton b=new CardButton(px(12+(idx%SRC_COLS)*137), py(70+(idx/SRC_COLS)*25), scale, SRC_CARD_W, SRC_CARD_H,
                        (g,h,f,bw,bh)->paintEntry(g,idx), ()->toggleEntry(idx));
                entryBtns.add(b); add(b);
            }
            // Paging clicks go to server slots 45 and 53 through click, which ignores empty slots.
            prevBtn=footer(SOURCE_BTN_X[0],282,96,24,"< Precedent", Theme.BORDER,()->click(SLOT_PREV));
            backBtn=footer(SOURCE_BTN_X[1],282,96,24,"Retour", Theme.BORDER,this::back);
            add(prevBtn); add(backBtn);
            add(footer(SOURCE_BTN_X[2],282,96,24,"Fermer", Theme.RED,this::onClose));
            nextBtn=footer(SOURCE_BTN_X[3],282,96,24,"Suivant >", Theme.BORDER,()->click(SLOT_NEXT));
            add(nextBtn);
        }
        // Scale buttons and sidebar are registered last for every kind.
        addScaleButtons(); addSidebar();
    }

    // Navigation slot of the server menu; its position depends on the container size (3 or 6 rows).
    private int navSlot(boolean prev){
        // Subtracting the 36 player inventory slots leaves the container size. Example: 27 slots
        // gives previous 8 and next 17; 54 slots gives 35 and 44.
        int containerLen=menu.slots.size()-36;
        return prev ? (containerLen<=27?8:35) : (containerLen<=27?17:44);
    }

    private void addSidebar(){
        if(hub){
            if(side){
                // Icon codes select both glyph and action: 3 returns to menus, 2 closes, 0 is the
                // active job entry.
                add(sideButton(5,52,"Menus",false,3));
                add(sideButton(5,96,"Metiers",true,0));
                add(sideButton(5,140,"Fermer",false,2));
            }
        } else {
            add(tab(132,9,56,"< Menus",false,false,true));
            add(tab(196,9,52,"Menu",true,true,false));
        }
    }
    /**
     * Frameless 52x38 button placed with pxs, i.e. in sidebar coordinates without the cx shift.
     */
    private CardButton sideButton(int x,int y,String lbl,boolean active,int icon){ int w=52,h=38;
        CardButton b=new CardButton(pxs(x), py(y), scale, w, h, (g,hov,f,bw,bh)->{
            g.fill(0,0,bw,bh, active?Theme.CARD_BG_HOVER:(hov?Theme.CARD_BG:0));
            if(active) g.fill(0,2,2,bh-2, Theme.ACCENT);
            int ix=(bw/2)-8;
            // Icon 3 and icon 2 are drawn from small fills; any other code draws a 2x2 square grid
            // whose colours follow active.
            if(icon==3){
                g.fill(ix+4,10,ix+14,12, Theme.HIGHLIGHT);
                for(int i=0;i<5;i++){ g.fill(ix+3+i,11-i,ix+5+i,12-i, Theme.HIGHLIGHT);
                    g.fill(ix+3+i,10+i,ix+5+i,11+i, Theme.HIGHLIGHT); }
            } else if(icon==2){
                for(int i=0;i<12;i++){ g.fill(ix+2+i,4+i,ix+4+i,6+i, Theme.RED);
                    g.fill(ix+13-i,4+i,ix+15-i,6+i, Theme.RED); }
            } else {
                int a= active?Theme.ACCENT:Theme.SUB, aa= active?Theme.HIGHLIGHT:Theme.HINT;
                g.fill(ix+1,3,ix+7,9,a); g.fill(ix+9,3,ix+15,9,aa);
                g.fill(ix+1,11,ix+7,17,aa); g.fill(ix+9,11,ix+15,17,a);
            }
            // Centres the label drawn at 0.85 scale by subtracting half of its scaled width.
            small(g,lbl,(bw/2)-Math.round(font().width(lbl)*0.85f/2f),26,0.85f,
                    active?Theme.TEXT:(hov?Theme.HIGHLIGHT:Theme.SUB));
        }, ()->{
            // On non-MAIN kinds icon 0 clicks the previous nav slot and any other remaining code
            // the next one; on MAIN those buttons do nothing.
            if(icon==3) backToMenus(); else if(icon==2) onClose();
            else if(kind!=MenuConfig.Kind.MAIN) click(navSlot(icon==0));
        });
        b.frame=false; return b;
    }
    /**
     * Tab strip used instead of the sidebar when not in hub mode; the menu tab runs backToMenus,
     * the other clicks a nav slot.
     */
    private CardButton tab(int x,int y,int w,String lbl,boolean active,boolean prev,boolean isMenu){
        return new CardButton(px(x), py(y), scale, w, 16, (g,hov,f,bw,bh)->centered(g,lbl,bw/2,(bh-8)/2,
                active?Theme.ACCENT:(hov?Theme.HIGHLIGHT:Theme.TEXT),true),
                ()->{ if(isMenu) backToMenus(); else if(kind!=MenuConfig.Kind.MAIN) click(navSlot(prev)); });
    }
    private void backToMenus(){
        // The leading slash is stripped because sendCommand takes the command text without it; an
        // empty configured command sends nothing after closing.
        String cmd=MenuConfig.get("menu_command").trim(); if(cmd.startsWith("/")) cmd=cmd.substring(1);
        Minecraft mc=Minecraft.getInstance(); onClose();
        if(!cmd.isEmpty() && mc.player!=null) mc.player.connection.sendCommand(cmd);
    }
    private void toggleEntry(int i){
        if(i>=entrySlots.size()) return;
        // Clicking the pinned entry again unpins it; the popup opens at the mouse position last
        // recorded in extractRenderState.
        int slot=entrySlots.get(i); popupSlot=popupSlot==slot?-1:slot; popupX=lastMouseX; popupY=lastMouseY;
    }
    private void paintEntry(GuiGraphicsExtractor g,int i){
        if(i>=entrySlots.size()) return; ItemStack st=stk(entrySlots.get(i));
        drawIcon(g,st,3,3,1f);
        // Width limit is divided by 0.85 because the text is drawn scaled: 106 on-screen units
        // allow about 125 units of unscaled font width.
        small(g,Lore.ellipsize(Stacks.name(st), Math.round((SRC_CARD_W-26)/0.85f), font()::width),24,4,0.85f, Theme.TEXT);
        small(g,Lore.first(Stacks.lore(st)),24,13,0.8f, Theme.GOOD);
    }
    /**
     * Any click clears the pinned popup, and empty slots are never clicked.
     */
    private void click(int slot){ popupSlot=-1; if(Stacks.has(stk(slot))) Reflect.clickSlot(menu,slot); }

    private void addScaleButtons(){
        // Buttons at design x 344 and 404 flank the percentage label drawn at 382.
        add(new CardButton(px(344), py(9), scale, 16,16, (g,h,f,w,hh)->centered(g,"-",w/2,(hh-8)/2,h?Theme.ACCENT:Theme.TEXT,true), ()->changeScale(-0.1f)));
        add(new CardButton(px(404), py(9), scale, 16,16, (g,h,f,w,hh)->centered(g,"+",w/2,(hh-8)/2,h?Theme.ACCENT:Theme.TEXT,true), ()->changeScale(0.1f)));
    }
    /**
     * The rebuild is deferred to the next extractBackground rather than done inside the click
     * handler.
     */
    private void changeScale(float delta){ MenuConfig.setUiScale(MenuConfig.uiScale()+delta); pendingRebuild=true; }

    private CardButton footer(int x,int y,int w,int h,String lbl,int ac,Runnable onClick){
        return new CardButton(px(x), py(y), scale, w, h, (g,hov,f,bw,bh)->{
            // A 3-unit coloured strip marks the left edge; the label is shifted 2 units right to
            // balance it.
            g.fill(1,1,4,bh-1,ac); centered(g,lbl,bw/2+2,(bh-8)/2, hov?Theme.ACCENT:Theme.TEXT, true);
        }, onClick);
    }
    private void openJob(int index){ if(index<jobSlots.size()) Reflect.clickSlot(menu, jobSlots.get(index)); }
    private void back(){ if(Stacks.has(stk(SLOT_BACK))) Reflect.clickSlot(menu,SLOT_BACK); }

    // Skill to open automatically once its item shows up in the menu, within a short delay.
    private static String pendingSkill=""; private static long pendingSkillUntil;
    /**
     * Null becomes empty, which disables the search in tick; the request expires 5000 ms after the
     * call and, being static, is honoured by whichever screen instance ticks.
     */
    public static void openSkill(String name){ pendingSkill=name==null?"":name.trim(); pendingSkillUntil=System.currentTimeMillis()+5000; }
    @Override public void tick(){
        super.tick();
        if(pendingSkill.isEmpty()) return;
        if(System.currentTimeMillis()>pendingSkillUntil){ pendingSkill=""; return; }
        // Scans at most 54 slots, matching trimmed display names case-insensitively; the request
        // is cleared before clicking so it fires once.
        int n=Math.min(menu.slots.size(),54);
        for(int i=0;i<n;i++){
            ItemStack st=stk(i);
            if(Stacks.has(st) && st.getHoverName().getString().trim().equalsIgnoreCase(pendingSkill)){
                pendingSkill="";
                Reflect.clickSlot(menu, i);
                return;
            }
        }
    }
    @Override public void onClose(){
        Minecraft mc=Minecraft.getInstance();
        // Closing the container through the player when present; otherwise the plain screen close.
        if(mc.player!=null) mc.player.closeContainer(); else super.onClose();
    }

    private void refresh(){
        // Recomputed every background pass because the server may fill slots after the screen
        // opens; loaded reports whether the expected items have arrived.
        jobSlots.clear(); levelSlots.clear(); loaded=false;
        if(kind==MenuConfig.Kind.PROGRESS){
            // PROGRESS counts any slot except the two nav slots whose lore parses as a level; it
            // is loaded once the previous nav slot holds an item.
            for(int slot=0;slot<54;slot++){
                if(slot==navSlot(true)||slot==navSlot(false)) continue;
                ItemStack st=stk(slot);
                if(Stacks.has(st)&&Lore.level(Stacks.lore(st))!=null) jobSlots.add(slot);
            }
            loaded=Stacks.has(stk(navSlot(true)));
            // Unused PROGRESS tiles are hidden as well as disabled.
            for(int i=0;i<tileBtns.size();i++){ tileBtns.get(i).active=i<jobSlots.size(); tileBtns.get(i).visible=i<jobSlots.size(); }
        } else if(kind==MenuConfig.Kind.MAIN){
            // MAIN scans the first 27 slots, skipping the close slot and slots 8 and 17, the nav
            // slots of a 27-slot container.
            for(int slot=0;slot<27;slot++){
                if(slot==SLOT_CLOSE_MAIN||slot==8||slot==17) continue;
                if(Stacks.has(stk(slot))) jobSlots.add(slot);
            }
            loaded=!jobSlots.isEmpty();
            // Counts raw non-empty stacks and those accepted by Stacks.has; appending stops once
            // the text reaches 80 characters, so it can run slightly past that.
            diagNonEmpty=0; diagNamed=0; StringBuilder sb=new StringBuilder();
            for(int slot=0;slot<27;slot++){ ItemStack st=stk(slot);
                if(!st.isEmpty()) diagNonEmpty++;
                if(Stacks.has(st)){ diagNamed++; if(sb.length()<80) sb.append(slot).append('=').append(Stacks.name(st)).append(' '); }
            }
            diagText=sb.toString();
            // Logged only when the menu has slots, so a screen opened before any slot exists does
            // not use up the single log.
            if(!loaded&&!diagLogged&&menu.slots.size()>0){ diagLogged=true;
                CompetencesMenuClient.LOGGER.info("Diag menu principal : slots={} nonVides={} nommes={}", menu.slots.size(), diagNonEmpty, diagNamed); }
            // MAIN tiles stay visible when unused so paintTile can show its placeholder.
            for(int i=0;i<tileBtns.size();i++) tileBtns.get(i).active=i<jobSlots.size();
        } else if(kind==MenuConfig.Kind.DETAIL){
            for(int slot=FIRST_LEVEL_SLOT;slot<=LAST_LEVEL_SLOT;slot++){
                ItemStack st=stk(slot);
                // Level cards are items whose name starts with "niveau", case-insensitive.
                if(Stacks.has(st)&&Stacks.name(st).toLowerCase().startsWith("niveau")) levelSlots.add(slot);
            }
            loaded=Stacks.has(stk(SLOT_HEAD));
            if(backBtn!=null) backBtn.active=Stacks.has(stk(SLOT_BACK));
            for(int k=0;k<3;k++) if(srcBtns[k]!=null) srcBtns[k].active=Stacks.has(stk(SOURCE_SLOTS[k]));
        } else {
            // SOURCE entries are slots 0..23 with any lore, kept in slot order so entry i maps to
            // button i.
            entrySlots.clear();
            for(int slot=0;slot<24;slot++){ ItemStack st=stk(slot);
                if(Stacks.has(st)&&!Stacks.lore(st).isEmpty()) entrySlots.add(slot);
            }
            // Loaded when either the info or the back item is present.
            loaded=Stacks.has(stk(SLOT_INFO))||Stacks.has(stk(SLOT_BACK));
            for(int i=0;i<entryBtns.size();i++){ entryBtns.get(i).active=i<entrySlots.size(); entryBtns.get(i).visible=i<entrySlots.size(); }
            if(backBtn!=null) backBtn.active=Stacks.has(stk(SLOT_BACK));
            if(prevBtn!=null) prevBtn.active=Stacks.has(stk(SLOT_PREV));
            if(nextBtn!=null) nextBtn.active=Stacks.has(stk(SLOT_NEXT));
        }
    }

    @Override public void extractBackground(GuiGraphicsExtractor g,int mx,int my,float pt){
        // Order matters: rebuild, vanilla background unless embedded, refresh, then all painting
        // in design units under one pose transform.
        if(pendingRebuild){ pendingRebuild=false; clearWidgets(); init(); }
        if(!Embed.panel()) super.extractBackground(g,mx,my,pt);
        refresh();
        g.pose().pushMatrix(); g.pose().translate(originX,originY); g.pose().scale(scale,scale);
        panel(g,totalW,panelH);
        if(side){
            g.fill(4,4,SB_W,panelH-4, Theme.SIDEBAR);
            crest(g,33,10);
        }
        // Content is shifted by cx after the sidebar is drawn, so content drawing uses the same
        // coordinates with or without a sidebar.
        g.pose().translate(cx,0);
        paintHeader(g);
        centered(g,Math.round(MenuConfig.uiScale()*100)+"%",382,14, Theme.HIGHLIGHT,true);
        if(kind==MenuConfig.Kind.PROGRESS){
            banner(g,"- Competences en cours -");
            // The empty message appears only once loaded, never while slots are still arriving.
            if(loaded&&jobSlots.isEmpty()){ centered(g,"Aucune competence en cours",215,150, Theme.DIM,false);
                centered(g,"Fabriquez, posez ou recoltez pour gagner de l'XP",215,166, Theme.HINT,false); }
        } else if(kind==MenuConfig.Kind.MAIN){
            banner(g,"- Choisissez votre metier -");
            if(!loaded) small(g,"diag : "+menu.slots.size()+" slots, "+diagNonEmpty+" items, "+diagNamed+" nommes",14,236,0.8f, Theme.DIM);
        }
        else if(kind==MenuConfig.Kind.DETAIL) paintDetail(g);
        else paintSource(g);
        g.pose().popMatrix();
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g,int mx,int my,float pt){
        // Widgets draw first; tooltips then go to the next layer so they sit on top. A pinned
        // SOURCE popup replaces the hover tooltip while its slot still holds an item.
        super.extractRenderState(g,mx,my,pt);
        lastMouseX=mx; lastMouseY=my;
        if(kind==MenuConfig.Kind.SOURCE && popupSlot>=0 && Stacks.has(stk(popupSlot))){
            ItemStack st=stk(popupSlot); java.util.List<Component> tip=new java.util.ArrayList<>();
            tip.add(Component.literal(Stacks.name(st)).withStyle(ChatFormatting.BOLD));
            tip.addAll(Stacks.loreComponents(st));
            Reflect.nextLayer(g); drawTooltip(g,tip,popupX,popupY);
            return;
        }
        java.util.List<Component> tip=tooltipAt(mx,my);
        if(tip!=null&&!tip.isEmpty()){ Reflect.nextLayer(g); drawTooltip(g,tip,mx,my); }
    }

    private static int lerp(int a,int b,float f){
        // Interpolates blue, green and red separately (shifts 0, 8, 16) and forces full alpha.
        // Example: channels 0 and 200 at f 0.5 give 100.
        int r=0; for(int sh=0;sh<=16;sh+=8){ int ca=(a>>sh)&255, cb=(b>>sh)&255; r|=(Math.round(ca+(cb-ca)*f)&255)<<sh; }
        return 0xFF000000|r;
    }
    private void gradient(GuiGraphicsExtractor g,int x,int y,int w,int h,int top,int bot){
        // Fills 2-unit strips, f running from 0 at the top to 1 on the last row; h<=1 avoids
        // dividing by zero and the last strip is clipped to h.
        for(int yy=0;yy<h;yy+=2){ float f=h<=1?0f:yy/(float)(h-1); g.fill(x,y+yy,x+w,y+Math.min(h,yy+2), lerp(top,bot,f)); }
    }
    private void disc(GuiGraphicsExtractor g,int cxp,int cyp,int r,int color){
        // Scanline disc: each row's half width is round(sqrt(r²-dy²)). Example: r 15, dy 9 gives
        // sqrt(144)=12.
        for(int dy=-r;dy<=r;dy++){ int dx=(int)Math.round(Math.sqrt((double)r*r-(double)dy*dy));
            g.fill(cxp-dx,cyp+dy,cxp+dx+1,cyp+dy+1,color); }
    }
    private void crest(GuiGraphicsExtractor g,int cxp,int cyp){
        // Centre sits 17 below cyp; eight squares ring it at offsets of 17 or 12 before the nested
        // discs and a scaled letter.
        int y=cyp+17;
        for(int[] o:new int[][]{{0,-17},{0,17},{-17,0},{17,0},{-12,-12},{12,-12},{-12,12},{12,12}})
            g.fill(cxp+o[0]-3,y+o[1]-3,cxp+o[0]+4,y+o[1]+4, Theme.ACCENT);
        disc(g,cxp,y,15, Theme.ACCENT); disc(g,cxp,y,12,0xFF1B3F7A);
        disc(g,cxp,y,9,0xFF2F6FD1);
        g.pose().pushMatrix(); g.pose().translate(cxp,y); g.pose().scale(1.8f,1.8f);
        g.text(font(), Component.literal("C").withStyle(ChatFormatting.BOLD), -3,-4,0xFFFFFFFF,true);
        g.pose().popMatrix();
    }
    private ItemStack headerIcon(){
        if(kind==MenuConfig.Kind.DETAIL) return stk(SLOT_HEAD);
        // SOURCE uses the first entry's item, MAIN and PROGRESS the first job's; empty lists give
        // an empty stack.
        if(kind==MenuConfig.Kind.SOURCE) return entrySlots.isEmpty()?ItemStack.EMPTY:stk(entrySlots.get(0));
        return jobSlots.isEmpty()?ItemStack.EMPTY:stk(jobSlots.get(0));
    }

    private void panel(GuiGraphicsExtractor g,int w,int h){
        // Embedded mode draws no panel; otherwise border, theme-dependent fill and four corner
        // studs.
        if(Embed.panel()) return;
        g.fill(0,0,w,h, Theme.BORDER); g.fill(1,1,w-1,h-1, Theme.BORDER2);
        if(Theme.verre) gradient(g,2,2,w-4,h-4, Theme.BG, Theme.BG2);
        else g.fill(2,2,w-2,h-2, Theme.BG);
        stud(g,5,5); stud(g,w-8,5); stud(g,5,h-8); stud(g,w-8,h-8);
    }
    private void stud(GuiGraphicsExtractor g,int x,int y){ g.fill(x,y,x+3,y+3, Theme.ACCENT); g.fill(x+1,y+1,x+2,y+2, Theme.BORDER); }

    private void paintHeader(GuiGraphicsExtractor g){
        // Embedded mode delegates the header and returns; outside it the icon box appears only
        // when not in hub mode.
        if(Embed.panel()){
            String title = kind==MenuConfig.Kind.MAIN ? "Metiers et niveaux"
                    : kind==MenuConfig.Kind.PROGRESS ? "En cours" : jobTitle.getString();
            TownySkin.header(g, font(), 12, 10, title, "MYRIALIS \u2022 Competences", 372);
            return;
        }
        if(Theme.verre){
            disc(g,25,23,15, Theme.ACCENT); disc(g,25,23,13, Theme.BOX);
        } else if(!hub){
            g.fill(9,7,41,39, Theme.CARD_BORDER); g.fill(10,8,40,38, Theme.BOX);
        }
        if(!hub) drawIcon(g,headerIcon(),13,11,1.5f);
        bold(g,"COMPETENCES",46,12, Theme.ACCENT);
        bold(g,kind==MenuConfig.Kind.MAIN?"Metiers et niveaux":kind==MenuConfig.Kind.PROGRESS?"En cours":jobTitle.getString(),46,25, Theme.HIGHLIGHT);
    }
    /**
     * Banner spans design x 12..418, its text centred at 215, half of W.
     */
    private void banner(GuiGraphicsExtractor g,String text){
        if(Embed.panel()){
            TownySkin.infoBox(g,12,46,W-24,16);
            centered(g,text,215,50,Theme.ACCENT,true); return;
        }
        g.fill(12,46,418,62, Theme.BAR_BORDER); g.fill(13,47,417,61, Theme.BAR_BG);
        centered(g,text,215,50,Theme.ACCENT,true);
    }

    private void paintTile(GuiGraphicsExtractor g,int index,boolean hov,boolean hasSlot){
        // Missing job index shows a placeholder chosen by loaded.
        if(index>=jobSlots.size()){
            centered(g,loaded?"Emplacement libre":"Chargement...",99,36, Theme.DIM,false); return;
        }
        ItemStack st=stk(jobSlots.get(index)); java.util.List<String> lore=Stacks.lore(st);
        int[] lvl=Lore.level(lore); int color=nameColor(st, Theme.ACCENT);
        if(Theme.verre){
            // Under the "verre" theme all tile colours blend the item's name colour toward a dark
            // base; hover uses a lighter mix.
            int dark=0xFF0F1830, tint=hov?Theme.CARD_BORDER_HOVER:lerp(color,dark,0.45f);
            g.fill(1,0,TILE_W-1,TILE_H, tint); g.fill(0,1,TILE_W,TILE_H-1, tint);
            gradient(g,2,2,TILE_W-4,TILE_H-4, lerp(color,dark,hov?0.55f:0.68f), lerp(color,dark,0.9f));
            disc(g,26,40,22, lerp(color,dark,0.35f)); disc(g,26,40,20, lerp(color,dark,0.8f));
        } else {
            g.fill(2,3,4,77,color); g.fill(6,10,46,50, Theme.BOX);
        }
        drawIcon(g,st,10,Theme.verre?24:14,2);
        bold(g,Stacks.name(st),52,12, Theme.TEXT);
        if(lvl!=null){
            text(g,"Niveau "+lvl[0]+" / "+lvl[1],52,27, Theme.TEXT2,false);
            // MAX shows when the current level reaches or exceeds the maximum.
            if(lvl[0]>=lvl[1]) text(g,"MAX",191-font().width("MAX"),27, Theme.ACCENT,true);
        }
        // Active badge appears above level 1 or with any progress percent.
        if(lvl!=null&&(lvl[0]>1||Lore.percent(lore)>0)) {
            String actif="\u25cf ACTIF"; text(g,actif,191-font().width(actif),12, Theme.GOOD,false);
        }
        bar(g,52,41,135,10,Lore.percent(lore),Lore.xpText(lore));
        text(g,"Cliquez pour voir les details",52,60, hov?Theme.HIGHLIGHT:Theme.HINT,false);
    }
    private void paintDetail(GuiGraphicsExtractor g){
        if(!loaded){ centered(g,"Chargement...",215,150, Theme.DIM,false); return; }
        ItemStack head=stk(SLOT_HEAD); java.util.List<String> lore=Stacks.lore(head);
        int color=nameColor(head, Theme.ACCENT);
        g.fill(12,46,418,96, Theme.CARD_BORDER); g.fill(13,47,417,95, Theme.CARD_BG);
        g.fill(13,47,15,95,color); g.fill(20,52,60,92, Theme.BOX);
        drawIcon(g,head,24,56,2);
        bold(g,jobTitle.getString(),68,52, Theme.TEXT);
        int[] lvl=Lore.level(lore);
        if(lvl!=null) text(g,"Niveau "+lvl[0]+" / "+lvl[1]+(lvl[0]>=lvl[1]?"  (MAX)":""),68,66,Theme.TEXT2,false);
        bar(g,68,79,340,11,Lore.percent(lore),Lore.xpText(lore));
        // Cards share 406 units with 4-unit gaps: n=4 gives (406-12)/4=98 with integer division; n
        // is at least 1 so no levels never divides by zero.
        int n=Math.max(1,levelSlots.size()), gap=4, cardW=(406-gap*(n-1))/n;
        for(int k=0;k<levelSlots.size();k++) paintLevelCard(g,levelSlots.get(k), 12+k*(cardW+gap),104,cardW,124);
    }

    private void paintLevelCard(GuiGraphicsExtractor g,int slot,int x,int y,int w,int h){
        ItemStack st=stk(slot); java.util.List<String> lore=Stacks.lore(st);
        String first=Lore.first(lore).toUpperCase(); int accent; String tag;
        // Lines containing both DEBLOQUE and VERROU fall through to the later checks; anything
        // unmatched counts as locked.
        if(first.contains("DEBLOQUE")&&!first.contains("VERROU")){ accent=Theme.GOOD; tag="DEBLOQUE"; }
        else if(first.contains("PROCHAIN")){ accent=Theme.ACCENT; tag="PROCHAIN"; }
        else { accent=Theme.RED; tag="VERROUILLE"; }
        // Border keeps the accent RGB with alpha masked to 0x99.
        g.fill(x,y,x+w,y+h, accent & 0x99FFFFFF);
        g.fill(x+1,y+1,x+w-1,y+h-1, Theme.CARD_BG_OFF);
        g.fill(x+1,y+1,x+w-1,y+3,accent);
        bold(g,Stacks.name(st),x+6,y+7, Theme.TEXT);
        small(g,tag,x+6,y+19,0.8f,accent);
        String xp=Lore.xpRequired(lore);
        if(!xp.isEmpty()) small(g,Lore.ellipsize(xp,Math.round((w-12)/0.7f),font()::width),x+6,y+29,0.7f, Theme.SUB);
        g.fill(x+5,y+39,x+w-5,y+40, Theme.CARD_BORDER_OFF);
        java.util.List<String> bullets=Lore.bullets(lore);
        if(bullets.isEmpty()){ small(g,"Aucun nouveau",x+6,y+45,0.75f, Theme.DIM); small(g,"deblocage",x+6,y+53,0.75f, Theme.DIM); }
        else {
            int maxLines=10, ly=y+44;
            for(int i=0;i<bullets.size()&&i<maxLines;i++){
                // Bullets starting with "..." are drawn dimmed without a dash; at most 10 lines,
                // then a counter, e.g. 13 bullets end with "... +3".
                String b=bullets.get(i); boolean cont=b.startsWith("..."); String line=cont?b:"- "+b;
                small(g,Lore.ellipsize(line,Math.round((w-10)/0.75f),font()::width),x+6,ly,0.75f, cont?Theme.DIM:Theme.TEXT2);
                ly+=7;
            }
            if(bullets.size()>maxLines) small(g,"... +"+(bullets.size()-maxLines),x+6,ly,0.75f, Theme.DIM);
        }
    }
    private void paintSourceContent(GuiGraphicsExtractor g,int slot,int w,boolean hov){
        ItemStack st=stk(slot); if(!Stacks.has(st)) return;
        // Shortens the long XP prefix to fit the button title.
        String title=Stacks.name(st).replace("Gagner de l'XP :","XP :").trim();
        bold(g,Lore.ellipsize(title,w-12,font()::width),6,5, Theme.ACCENT);
        java.util.List<String> bullets=Lore.bullets(Stacks.lore(st));
        if(bullets.isEmpty()) small(g,"Aucune source",6,19,0.75f, Theme.DIM);
        else {
            int ly=17;
            // At most three bullets on rows 17, 24 and 31, above the hint at 41.
            for(int i=0;i<bullets.size()&&i<3;i++){
                small(g,Lore.ellipsize(bullets.get(i),Math.round((w-10)/0.75f),font()::width),6,ly,0.75f, Theme.TEXT2);
                ly+=7;
            }
        }
        small(g,"Cliquez : liste complete",6,41,0.75f, hov?Theme.HIGHLIGHT:Theme.HINT);
    }
    private void paintSource(GuiGraphicsExtractor g){
        if(!loaded){ centered(g,"Chargement...",215,150, Theme.DIM,false); return; }
        ItemStack info=stk(SLOT_INFO); String name=Stacks.has(info)?Stacks.name(info):"";
        String first=Stacks.has(info)?Lore.first(Stacks.lore(info)):"";
        // Info name and first lore line are joined and trimmed so a missing part leaves no outer
        // spaces.
        banner(g,(name+(first.isEmpty()?"":"  -  "+first)).trim());
        if(entrySlots.isEmpty()) centered(g,"Aucune source d'XP",215,150, Theme.DIM,false);
    }

    private java.util.List<Component> tooltipAt(int mx,int my){
        // Converts the mouse back to design units by inverting origin and scale and removing cx;
        // the rectangles below repeat the layouts of init and paintDetail and must stay in step
        // with them.
        float lx=(mx-originX)/scale-cx, ly=(my-originY)/scale;
        if(kind==MenuConfig.Kind.MAIN||kind==MenuConfig.Kind.PROGRESS){
            for(int i=0;i<jobSlots.size()&&i<tileBtns.size();i++){
                int lx0=12+(i%2)*(TILE_W+8), ly0=70+(i/2)*86;
                if(lx>=lx0&&lx<lx0+TILE_W&&ly>=ly0&&ly<ly0+TILE_H) return fullTip(stk(jobSlots.get(i)));
            }
            return null;
        } else if(kind==MenuConfig.Kind.SOURCE){
            if(!loaded) return null;
            for(int i=0;i<entrySlots.size()&&i<SRC_COLS*SRC_ROWS;i++){
                int lx0=12+(i%SRC_COLS)*137, ly0=70+(i/SRC_COLS)*25;
                if(lx>=lx0&&lx<lx0+SRC_CARD_W&&ly>=ly0&&ly<ly0+SRC_CARD_H) return fullTip(stk(entrySlots.get(i)));
            }
            return null;
        } else {
            if(!loaded) return null;
            int n=Math.max(1,levelSlots.size()), gap=4, cardW=(406-gap*(n-1))/n;
            for(int k=0;k<levelSlots.size();k++){
                int cx0=12+k*(cardW+gap);
                if(lx>=cx0&&lx<cx0+cardW&&ly>=104&&ly<228) return fullTip(stk(levelSlots.get(k)));
            }
            // (406-8)/3=132, matching srcBtnW; the buttons span y 236 to 288.
            int bw0=(406-2*4)/3;
            for(int k=0;k<3;k++){ int cx0=12+k*(bw0+4);
                if(lx>=cx0&&lx<cx0+bw0&&ly>=236&&ly<288) return fullTip(stk(SOURCE_SLOTS[k]));
            }
            return null;
        }
    }
    private static java.util.List<Component> fullTip(ItemStack icon){
        java.util.List<Component> out=new java.util.ArrayList<>();
        // An empty list for an empty icon, which callers treat as no tooltip.
        if(!Stacks.has(icon)) return out;
        out.add(icon.getHoverName()); out.addAll(Stacks.loreComponents(icon));
        return out;
    }
    private void drawTooltip(GuiGraphicsExtractor g,java.util.List<Component> lines,int mx,int my){
        net.minecraft.client.gui.Font f=font(); int w=0;
        for(Component line:lines) w=Math.max(w,f.width(line));
        // 10 units per line minus 2. Overflowing the right edge flips the box left of the cursor;
        // e.g. width 400, mx 350, w 100: 474>400, so x=max(4,350-118)=232.
        int h=lines.size()*10-2, x=mx+12, y=my-12;
        if(x+w+12>width) x=Math.max(4,mx-w-18);
        if(y+h+12>height) y=Math.max(4,height-h-12);
        g.fill(x-4,y-4,x+w+4,y+h+4, Theme.BORDER);
        g.fill(x-3,y-3,x+w+3,y+h+3, Theme.TOOLTIP_BG);
        for(int i=0;i<lines.size();i++) g.text(f, lines.get(i), x, y+i*10, 0xFFFFFFFF, true);
    }
}
