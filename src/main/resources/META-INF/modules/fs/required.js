// (value, fieldId, inverse): the field is marked required while the radio whose value (or id) is
// value is selected; with inverse, while it is not.
define([], function () {
    return function (value, fieldId, inverse) {
        var field = document.getElementById(fieldId);
        var radio = document.getElementById(value) ||
            document.querySelector("input[type=radio][value='" + value + "']");
        var radios = document.getElementsByName(radio.name);
        function update() {
            field.required = inverse ? !radio.checked : radio.checked;
        }
        for (var i = 0; i < radios.length; i++) {
            radios[i].addEventListener("change", update);
        }
        update();
    };
});
