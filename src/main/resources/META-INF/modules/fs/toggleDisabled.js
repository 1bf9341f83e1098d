// enableWhenSelected(radioName, value, fieldId): the field is enabled only while the radio of the
// group radioName whose value (or id) is value is selected.
define([], function () {
    function enableWhenSelected(radioName, value, fieldId) {
        var radios = document.getElementsByName(radioName);
        var field = document.getElementById(fieldId);
        function update() {
            for (var i = 0; i < radios.length; i++) {
                if (radios[i].value === value || radios[i].id === value) {
                    field.disabled = !radios[i].checked;
                }
            }
        }
        for (var i = 0; i < radios.length; i++) {
            radios[i].addEventListener("change", update);
        }
        update();
    }
    return { enableWhenSelected: enableWhenSelected };
});
