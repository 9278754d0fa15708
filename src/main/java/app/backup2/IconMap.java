/*
 * Builds, once at class load, an insertion-ordered table from icon name strings to Size values,
 * then freezes the key order into a read-only list. Every insertion goes through putUnique, so a
 * repeated name makes class initialization fail instead of silently replacing an earlier entry.
 * getIcon is the lookup path; it logs and returns null for unknown names. DEFAULT_ICON is the
 * first key inserted, so it is also the first element of ICON_NAMES.
 */
package app.backup2;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Maps icon names to their drawable resources, keeping the order in which they were added.
 */
public abstract class IconMap {

    /**
     * Blank final assigned once in the static block below; its value has to be a key of ICONS, or
     * getIcon(DEFAULT_ICON) logs a miss and returns null.
     */
    public final static String DEFAULT_ICON;
    /**
     * Initialized before the static block runs, because static initializers execute in textual
     * order and this declaration comes first. LinkedHashMap keeps insertion order, so iteration
     * follows the order of the putUnique calls, not hash order. The map stays public and mutable
     * after loading: later putUnique calls on it are seen by getIcon but not by ICON_NAMES.
     */
    public final static LinkedHashMap<String, Size> ICONS = new LinkedHashMap<String, Size>();
    /**
     * Read-only snapshot of the key order, taken at the end of the static block; index 0 is
     * DEFAULT_ICON, followed by the remaining keys in insertion order.
     */
    public final static List<String> ICON_NAMES;

    static {
        // Set before any entry is inserted; the same literal is used as the first key on the next
        // line, which keeps the default at the head of ICON_NAMES. Changing one literal without
        // the other makes getIcon(DEFAULT_ICON) return null.
        DEFAULT_ICON = "misc_clock_01";
        // Because it is inserted first, this entry comes before every grouped entry below, both in
        // the map's iteration and in ICON_NAMES.
        putUnique(ICONS, "misc_clock_01", new Size(2131231215, 0));

        //################ Sport ##########################
        putUnique(ICONS, "sport_athletics"                   , new Size(2131231100, 0));
        // Within and across groups, entries keep exactly the written order; moving a line moves
        // that name in ICON_NAMES. The group headings are comments only and have no effect on the
        // data.
        putUnique(ICONS, "sport_cycling"                     , new Size(2131231104, 0));
        putUnique(ICONS, "sport_motorcycle_racing"           , new Size(2131231111, 0));
        putUnique(ICONS, "sport_swimming"                    , new Size(2131231119, 0));
        putUnique(ICONS, "sport_weight_lifting"              , new Size(2131231121, 0));
        putUnique(ICONS, "sport_yoga_05"                     , new Size(2131231122, 0));
        putUnique(ICONS, "sport_running"                     , new Size(2131231114, 0));
        // Keys are matched by String.equals, so a name with a .png suffix must be looked up with
        // the suffix included. Every key ending in .png in this table is paired with 18 as the
        // second Size argument.
        putUnique(ICONS, "sport_walking_icon.png"            , new Size(2131231310, 18));
        putUnique(ICONS, "sport_skiing"                      , new Size(2131231333, 0));
        putUnique(ICONS, "sport_surfing.png"                 , new Size(2131231311, 18));

        // These two misc entries sit between sport entries without a heading of their own; a key's
        // prefix plays no part in lookup or ordering, only its position here does.
        putUnique(ICONS, "misc_sleeping_2"                   , new Size(2131231269, 0));
        putUnique(ICONS, "misc_sleeping_1"                   , new Size(2131231268, 0));

        // Sport entries resume after the two sleeping entries, so in ICON_NAMES those misc names
        // fall between sport names.
        putUnique(ICONS, "sport_hand_sign_11"                , new Size(2131231109, 0));
        putUnique(ICONS, "sport_baseball_bat"                , new Size(2131231134, 0));
        putUnique(ICONS, "sport_boxing_gloves"               , new Size(2131231103, 0));
        putUnique(ICONS, "sport_shoe"                        , new Size(2131231115, 0));
        putUnique(ICONS, "sport_dumb_bells_01"               , new Size(2131231106, 0));
        putUnique(ICONS, "sport_race_flag"                   , new Size(2131231113, 0));
        putUnique(ICONS, "sport_playing_cards"               , new Size(2131231112, 0));
        putUnique(ICONS, "sport_dice"                        , new Size(2131231105, 0));
        putUnique(ICONS, "sport_knight"                      , new Size(2131231110, 0));
        putUnique(ICONS, "sport_snooker"                     , new Size(2131231116, 0));
        putUnique(ICONS, "sport_snooker_ball"                , new Size(2131231117, 0));
        putUnique(ICONS, "sport_soccer"                      , new Size(2131231332, 0));
        putUnique(ICONS, "sport_tennis_ball"                 , new Size(2131231120, 0));
        putUnique(ICONS, "sport_football_01"                 , new Size(2131231107, 0));
        putUnique(ICONS, "sport_golf_ball"                   , new Size(2131231108, 0));
        putUnique(ICONS, "sport_basketball"                  , new Size(2131231101, 0));
        putUnique(ICONS, "sport_bowling"                     , new Size(2131231102, 0));
        putUnique(ICONS, "sport_shuttle_cock.png"            , new Size(2131231307, 18));
        putUnique(ICONS, "sport_sports"                      , new Size(2131231118, 0));

        //################ Transport ######################
        putUnique(ICONS, "transport_aeroplane"               , new Size(2131231273, 0));
        // All transport names follow every sport name in ICON_NAMES, since they are inserted
        // later.
        putUnique(ICONS, "transport_bus"                     , new Size(2131231274, 0));
        putUnique(ICONS, "transport_car"                     , new Size(2131231275, 0));
        putUnique(ICONS, "transport_scooter"                 , new Size(2131231276, 0));
        putUnique(ICONS, "transport_train"                   , new Size(2131231277, 0));
        putUnique(ICONS, "transport_tram"                    , new Size(2131231278, 0));
        // This is the one key without a .png suffix that is paired with 18 rather than 0.
        putUnique(ICONS, "transport_tank"                    , new Size(2131231313, 18));

        //################ Education ######################
        putUnique(ICONS, "education_book_open"               , new Size(2131231161, 0));
        putUnique(ICONS, "education_books"                   , new Size(2131231162, 0));
        putUnique(ICONS, "education_library_books"           , new Size(2131231164, 0));
        putUnique(ICONS, "education_mathematics"             , new Size(2131231209, 0));
        putUnique(ICONS, "education_projector_screen"        , new Size(2131231261, 0));
        putUnique(ICONS, "education_black_board"             , new Size(2131231143, 0));
        putUnique(ICONS, "education_graduate_cap_01"         , new Size(2131231163, 0));

        //################ Food ##########################
        putUnique(ICONS, "food_bowl"                         , new Size(2131231165, 0));
        putUnique(ICONS, "food_noodles_01"                   , new Size(2131231245, 0));
        putUnique(ICONS, "food_cutlery_fork_knife"           , new Size(2131231167, 0));
        // A hobby-prefixed key listed among the food entries; it takes its place in ICON_NAMES
        // from this position, not from its prefix.
        putUnique(ICONS, "hobby_chef_cap"                    , new Size(2131231177, 0));
        putUnique(ICONS, "food_seafood_fish"                 , new Size(2131231263, 0));
        putUnique(ICONS, "food_snack_burger"                 , new Size(2131231271, 0));
        putUnique(ICONS, "food_snack_french_fries"           , new Size(2131231168, 0));
        putUnique(ICONS, "food_pizza_02"                     , new Size(2131231260, 0));
        putUnique(ICONS, "food_cheese_01"                    , new Size(2131231166, 0));
        putUnique(ICONS, "food_chicken_02"                   , new Size(2131231157, 0));

        //################ Fruit ##########################
        putUnique(ICONS, "fruit_apple"                       , new Size(2131231169, 0));
        putUnique(ICONS, "fruit_banana_02"                   , new Size(2131231170, 0));
        putUnique(ICONS, "fruit_cherry"                      , new Size(2131231171, 0));
        putUnique(ICONS, "fruit_grapes"                      , new Size(2131231172, 0));
        putUnique(ICONS, "fruit_lemon"                       , new Size(2131231173, 0));
        // A food-prefixed key placed among the fruit names, so it is ordered with them.
        putUnique(ICONS, "food_vegetable_tomato_01"          , new Size(2131231319, 0));

        //################ Sweets #########################
        putUnique(ICONS, "food_cake_02"                      , new Size(2131231155, 0));
        putUnique(ICONS, "food_candy_lollipop"               , new Size(2131231156, 0));
        putUnique(ICONS, "food_chocolate_02"                 , new Size(2131231158, 0));

        //################ Hobby ##########################
        putUnique(ICONS, "hobby_drama"                       , new Size(2131231179, 0));
        putUnique(ICONS, "hobby_device_microphone_02"        , new Size(2131231178, 0));
        putUnique(ICONS, "hobby_electric_guitar_02"          , new Size(2131231180, 0));
        putUnique(ICONS, "hobby_guitar"                      , new Size(2131231182, 0));
        putUnique(ICONS, "hobby_gramaphone_02"               , new Size(2131231181, 0));
        putUnique(ICONS, "hobby_semi_quaver_01"              , new Size(2131231191, 0));
        putUnique(ICONS, "hobby_beamed_notes"                , new Size(2131231175, 0));
        putUnique(ICONS, "hobby_headphone_02"                , new Size(2131231183, 0));
        // A key with no group prefix; getIcon needs this exact string, suffix included.
        putUnique(ICONS, "walkman_01.png"                    , new Size(2131231317, 18));
        putUnique(ICONS, "hobby_joystick"                    , new Size(2131231185, 0));
        putUnique(ICONS, "hobby_3d_glasses"                  , new Size(2131231174, 0));
        putUnique(ICONS, "hobby_subculture_glasses"          , new Size(2131231334, 0));
        putUnique(ICONS, "hobby_puzzles"                     , new Size(2131231262, 0));
        putUnique(ICONS, "hobby_camera_01"                   , new Size(2131231176, 0));
        putUnique(ICONS, "hobby_movie"                       , new Size(2131231186, 0));
        // An instrument-prefixed key inside the hobby run; the prefix is part of the name only and
        // groups nothing.
        putUnique(ICONS, "instrument_telescope"              , new Size(2131231193, 0));
        putUnique(ICONS, "hobby_ink_quill_02"                , new Size(2131231184, 0));
        putUnique(ICONS, "hobby_pencil"                      , new Size(2131231189, 0));
        putUnique(ICONS, "hobby_blog.png"                    , new Size(2131231281, 18));
        putUnique(ICONS, "hobby_typewriter_01.png"           , new Size(2131231316, 18));
        putUnique(ICONS, "hobby_systems_haiku_icon.png"      , new Size(2131231312, 18));
        putUnique(ICONS, "hobby_palette"                     , new Size(2131231188, 0));
        putUnique(ICONS, "hobby_paint_brush"                 , new Size(2131231320, 0));
        putUnique(ICONS, "hobby_paint_bucket"                , new Size(2131231187, 0));
        putUnique(ICONS, "hobby_quotation_marks"             , new Size(2131231190, 0));

        //################ Animal #########################
        putUnique(ICONS, "animal_bee"                        , new Size(2131231126, 0));
        putUnique(ICONS, "animal_bird"                       , new Size(2131231127, 0));
        putUnique(ICONS, "animal_cat"                        , new Size(2131231129, 0));
        putUnique(ICONS, "animal_dog"                        , new Size(2131231131, 0));
        putUnique(ICONS, "animal_fish"                       , new Size(2131231132, 0));
        putUnique(ICONS, "animal_frog.png"                   , new Size(2131231289, 18));
        putUnique(ICONS, "animal_frog6.png"                  , new Size(2131231290, 18));
        putUnique(ICONS, "animal_deer_01"                    , new Size(2131231130, 0));
        putUnique(ICONS, "animal_camel"                      , new Size(2131231128, 0));
        putUnique(ICONS, "animal_horse"                      , new Size(2131231133, 0));

        //################ Beverage #######################
        putUnique(ICONS, "beverage_beer_01"                  , new Size(2131231136, 0));
        putUnique(ICONS, "beverage_cocktail_01"              , new Size(2131231137, 0));
        putUnique(ICONS, "beverage_juice_01"                 , new Size(2131231139, 0));
        putUnique(ICONS, "beverage_bar"                      , new Size(2131231135, 0));
        putUnique(ICONS, "beverage_wine"                     , new Size(2131231141, 0));
        putUnique(ICONS, "beverage_coffee_02"                , new Size(2131231138, 0));
        putUnique(ICONS, "beverage_tea"                      , new Size(2131231140, 0));

        //################ Buildings ######################
        putUnique(ICONS, "building_university"               , new Size(2131231154, 0));
        putUnique(ICONS, "building_college_01"               , new Size(2131231146, 0));
        putUnique(ICONS, "building_colosseum_of_rome"        , new Size(2131231147, 0));
        putUnique(ICONS, "building_school_01"                , new Size(2131231152, 0));
        putUnique(ICONS, "building_eiffel_tower"             , new Size(2131231148, 0));
        putUnique(ICONS, "building_pyramid"                  , new Size(2131231151, 0));
        putUnique(ICONS, "building_statue_of_liberty"        , new Size(2131231153, 0));
        putUnique(ICONS, "building_houses"                   , new Size(2131231150, 0));
        putUnique(ICONS, "building_hospital"                 , new Size(2131231149, 0));

        //################ Information Technology #########
        putUnique(ICONS, "it_calculation"                    , new Size(2131231195, 0));
        putUnique(ICONS, "it_braces_01"                      , new Size(2131231194, 0));
        putUnique(ICONS, "it_debug"                          , new Size(2131231199, 0));
        // Names are used exactly as written, spelling included; a caller must pass the identical
        // string to getIcon.
        putUnique(ICONS, "it_24x7_suppport"                  , new Size(2131231123, 0));
        putUnique(ICONS, "it_binary_code"                    , new Size(2131231142, 0));
        putUnique(ICONS, "it_branch_engineering"             , new Size(2131231144, 0));
        putUnique(ICONS, "it_command_mac"                    , new Size(2131231159, 0));
        putUnique(ICONS, "it_nodes"                          , new Size(2131231244, 0));
        putUnique(ICONS, "it_device_laptop"                  , new Size(2131231200, 0));
        putUnique(ICONS, "it_computer_desktop"               , new Size(2131231198, 0));
        putUnique(ICONS, "it_monitor"                        , new Size(2131231205, 0));
        putUnique(ICONS, "it_calendar_date"                  , new Size(2131231196, 0));
        putUnique(ICONS, "it_chrome"                         , new Size(2131231197, 0));
        putUnique(ICONS, "it_letter_open"                    , new Size(2131231203, 0));
        putUnique(ICONS, "it_gmail"                          , new Size(2131231201, 0));
        putUnique(ICONS, "it_mail"                           , new Size(2131231204, 0));
        // From here a run of keys without the it_ prefix follows inside this group; they are
        // ordered with the IT entries around them.
        putUnique(ICONS, "blogger12.png"                     , new Size(2131231282, 18));
        putUnique(ICONS, "rss_feeds.png"                     , new Size(2131231304, 18));
        putUnique(ICONS, "social_networks_tumblr_icon.png"   , new Size(2131231308, 18));
        putUnique(ICONS, "logos_xbox_icon.png"               , new Size(2131231300, 18));
        putUnique(ICONS, "it_stationery_02"                  , new Size(2131231206, 0));
        // A misc-prefixed key inside the IT group; putUnique only checks that the whole string has
        // not been used before, not which group it belongs to.
        putUnique(ICONS, "misc_instrument_scissors"          , new Size(2131231230, 0));
        putUnique(ICONS, "hair11.png"                        , new Size(2131231292, 18));
        putUnique(ICONS, "hair_comb_icon.png"                , new Size(2131231293, 18));
        putUnique(ICONS, "toothbrush.png"                    , new Size(2131231315, 18));
        putUnique(ICONS, "shower6.png"                       , new Size(2131231306, 18));
        putUnique(ICONS, "mirror.png"                        , new Size(2131231303, 18));
        putUnique(ICONS, "lipstick1.png"                     , new Size(2131231299, 18));
        putUnique(ICONS, "makeup.png"                        , new Size(2131231301, 18));
        putUnique(ICONS, "mascara1.png"                      , new Size(2131231302, 18));
        putUnique(ICONS, "clothing_shoe_brush_2_icon.png"    , new Size(2131231284, 18));
        putUnique(ICONS, "it_tools_02"                       , new Size(2131231207, 0));
        putUnique(ICONS, "it_hammer"                         , new Size(2131231202, 0));
        putUnique(ICONS, "misc_brick"                        , new Size(2131231145, 0));
        putUnique(ICONS, "instrument_round_bottom_flask"     , new Size(2131231192, 0));

        //################ Misc ###########################
        putUnique(ICONS, "misc_anchor"                       , new Size(2131231210, 0));
        // Misc names come after every IT name, so they follow those keys in ICON_NAMES.
        putUnique(ICONS, "misc_android"                      , new Size(2131231211, 0));
        putUnique(ICONS, "misc_bag_school"                   , new Size(2131231212, 0));
        putUnique(ICONS, "misc_briefcase_standard"           , new Size(2131231213, 0));
        putUnique(ICONS, "misc_bag_female80.png"             , new Size(2131231285, 18));
        putUnique(ICONS, "misc_bag_female90.png"             , new Size(2131231286, 18));
        putUnique(ICONS, "misc_bag_sports_chalk.png"         , new Size(2131231309, 18));
        putUnique(ICONS, "misc_bag_shopping.png"             , new Size(2131231305, 18));
        putUnique(ICONS, "misc_purse_finance_purse_icon.png" , new Size(2131231287, 18));
        putUnique(ICONS, "misc_christmas_tree"               , new Size(2131231214, 0));
        putUnique(ICONS, "misc_crown_king"                   , new Size(2131231217, 0));
        putUnique(ICONS, "misc_emotion_devil"                , new Size(2131231219, 0));
        putUnique(ICONS, "misc_emotion_angel"                , new Size(2131231125, 0));
        putUnique(ICONS, "misc_emotion_cool"                 , new Size(2131231160, 0));
        putUnique(ICONS, "misc_emotion_laugh"                , new Size(2131231208, 0));
        putUnique(ICONS, "misc_emotion_smile"                , new Size(2131231221, 0));
        putUnique(ICONS, "misc_emotion_sad"                  , new Size(2131231220, 0));
        putUnique(ICONS, "misc_facebook"                     , new Size(2131231222, 0));
        putUnique(ICONS, "misc_garbage_closed"               , new Size(2131231223, 0));
        putUnique(ICONS, "misc_gift_01"                      , new Size(2131231224, 0));
        putUnique(ICONS, "misc_google_search"                , new Size(2131231226, 0));
        putUnique(ICONS, "misc_heart"                        , new Size(2131231227, 0));
        putUnique(ICONS, "misc_heart_ecg"                    , new Size(2131231228, 0));
        putUnique(ICONS, "misc_instrument_erlenmeyer_flask"  , new Size(2131231229, 0));
        // misc_globe_0 and misc_globe_1 are distinct keys, since the numbered suffix is part of
        // the name, so putUnique sees no clash.
        putUnique(ICONS, "misc_globe_0"                      , new Size(2131231335, 0));
        putUnique(ICONS, "misc_globe_1"                      , new Size(2131231225, 0));
        putUnique(ICONS, "misc_search"                       , new Size(2131231336, 0));
        putUnique(ICONS, "misc_map"                          , new Size(2131231231, 0));
        putUnique(ICONS, "misc_media_player_vlc"             , new Size(2131231232, 0));
        putUnique(ICONS, "misc_contact"                      , new Size(2131231216, 0));
        putUnique(ICONS, "misc_telephone"                    , new Size(2131231237, 0));
        // misc_alarm_clock and misc_alarm are separate keys; neither name being a prefix of the
        // other matters, because lookup compares whole strings.
        putUnique(ICONS, "misc_alarm_clock"                  , new Size(2131231321, 0));
        putUnique(ICONS, "misc_alarm"                        , new Size(2131231124, 0));
        putUnique(ICONS, "ghost_02.png"                      , new Size(2131231291, 18));
        putUnique(ICONS, "misc_pirate_01"                    , new Size(2131231233, 0));
        putUnique(ICONS, "misc_danger"                       , new Size(2131231218, 0));
        putUnique(ICONS, "misc_radiation_warning"            , new Size(2131231235, 0));
        putUnique(ICONS, "misc_spaceship_01"                 , new Size(2131231272, 0));
        putUnique(ICONS, "misc_warrior"                      , new Size(2131231238, 0));
        putUnique(ICONS, "misc_super_man"                    , new Size(2131231236, 0));
        putUnique(ICONS, "misc_playboy"                      , new Size(2131231234, 0));

        //################ Money ##########################
        putUnique(ICONS, "money_dollar_256"                  , new Size(2131231239, 0));
        putUnique(ICONS, "money_euro"                        , new Size(2131231240, 0));
        putUnique(ICONS, "money_safety_box_02"               , new Size(2131231241, 0));
        putUnique(ICONS, "money_savings_01"                  , new Size(2131231242, 0));
        putUnique(ICONS, "money_visa"                        , new Size(2131231243, 0));

        //################ Shopping #######################
        putUnique(ICONS, "shopping_basket"                   , new Size(2131231264, 0));
        // shopping_basket and shopping_basket_01 are separate entries for the same reason:
        // whole-string keys.
        putUnique(ICONS, "shopping_basket_01"                , new Size(2131231265, 0));
        putUnique(ICONS, "shopping_cart_02"                  , new Size(2131231266, 0));
        putUnique(ICONS, "shopping_discount"                 , new Size(2131231267, 0));

        //################ People #########################
        putUnique(ICONS, "people_bartender_female"           , new Size(2131231247, 0));
        putUnique(ICONS, "people_bartender_male"             , new Size(2131231248, 0));
        putUnique(ICONS, "people_business_man"               , new Size(2131231249, 0));
        // A key with no people_ prefix inside the people group; it is ordered with the people
        // names.
        putUnique(ICONS, "fire_exit_01.png"                  , new Size(2131231288, 18));
        putUnique(ICONS, "people_car_service"                , new Size(2131231250, 0));
        putUnique(ICONS, "people_chat"                       , new Size(2131231251, 0));
        putUnique(ICONS, "people_chef"                       , new Size(2131231252, 0));
        putUnique(ICONS, "people_woman55.png"                , new Size(2131231318, 18));
        putUnique(ICONS, "people_children"                   , new Size(2131231253, 0));
        putUnique(ICONS, "people_baby"                       , new Size(2131231246, 0));
        putUnique(ICONS, "people_conference_speaker"         , new Size(2131231254, 0));
        putUnique(ICONS, "people_couple_02"                  , new Size(2131231255, 0));
        putUnique(ICONS, "people_hair_stylist.png"           , new Size(2131231294, 18));
        putUnique(ICONS, "people_doctor_nurse"               , new Size(2131231256, 0));
        putUnique(ICONS, "people_graduate_02"                , new Size(2131231257, 0));
        putUnique(ICONS, "people_student_read_04"            , new Size(2131231258, 0));
        putUnique(ICONS, "people_teacher.png"                , new Size(2131231314, 18));
        putUnique(ICONS, "people_user_group"                 , new Size(2131231259, 0));

        // A lone misc entry between the people and numbers groups.
        putUnique(ICONS, "misc_smoking"                      , new Size(2131231270, 0));

        //################ Numbers ########################
        putUnique(ICONS, "numbers_0"                         , new Size(2131231322, 0));
        // Digit icons are inserted in ascending order, so numbers_0 through numbers_9 appear
        // consecutively and in digit order in ICON_NAMES.
        putUnique(ICONS, "numbers_1"                         , new Size(2131231323, 0));
        putUnique(ICONS, "numbers_2"                         , new Size(2131231324, 0));
        putUnique(ICONS, "numbers_3"                         , new Size(2131231325, 0));
        putUnique(ICONS, "numbers_4"                         , new Size(2131231326, 0));
        putUnique(ICONS, "numbers_5"                         , new Size(2131231327, 0));
        putUnique(ICONS, "numbers_6"                         , new Size(2131231328, 0));
        putUnique(ICONS, "numbers_7"                         , new Size(2131231329, 0));
        putUnique(ICONS, "numbers_8"                         , new Size(2131231330, 0));
        putUnique(ICONS, "numbers_9"                         , new Size(2131231331, 0));

        //################ Household ######################
        putUnique(ICONS, "household_stairs_icon.png"         , new Size(2131231297, 18));
        // The household names are the last insertions and therefore the last three elements of
        // ICON_NAMES.
        putUnique(ICONS, "household_stairs_down_icon.png"    , new Size(2131231296, 18));
        putUnique(ICONS, "household_stairs_up_icon.png"      , new Size(2131231298, 18));

        // Has to run after every putUnique call so the snapshot holds all keys. Copying keySet
        // into a new ArrayList detaches the list from the map, and the unmodifiable wrapper makes
        // add or set on ICON_NAMES throw UnsupportedOperationException.
        ICON_NAMES = Collections.unmodifiableList(new ArrayList<String>(ICONS.keySet()));
    }

    /**
     * Performs one map lookup; there is no fallback to DEFAULT_ICON, so callers must handle a null
     * result themselves.
     */
    public static Size getIcon(final String icon) {
        final Size result = ICONS.get(icon);
        // A null input also lands here, because no null key is inserted in the static block; the
        // log message then shows the text "null".
        if (null == result) {
            Log.w("s", "Couldn't find drawable for icon: " + icon);
            return null;
        }
        return result;
    }

    /**
     * Works on any map passed in, not just ICONS. Checking before inserting means an existing
     * mapping is never overwritten and keeps its original position in the order.
     */
    public static void putUnique(
            final LinkedHashMap<String, Size> map,
            final String key, final Size content) {
        // Thrown during the static block, this surfaces as ExceptionInInitializerError on first
        // use of IconMap, and later accesses to the class fail with NoClassDefFoundError. The map
        // is left unchanged for that key.
        if (map.containsKey(key)) {
            throw new IllegalStateException("Key [" + key + "] is used more than once.");
        }
        // Reached only for a new key, so each name gets exactly one position in the insertion
        // order.
        map.put(key, content);
    }
}
